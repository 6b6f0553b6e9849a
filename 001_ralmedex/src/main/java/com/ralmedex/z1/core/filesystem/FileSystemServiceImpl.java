/*
 * Lifecycle service that holds one FileSystem implementation, injected through setFileSystem, and
 * only writes a log line on init and unInit.
 */
package com.ralmedex.z1.core.filesystem;

import com.ralmedex.z1.core.base.ManagerService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileSystemServiceImpl implements ManagerService {
    private static Logger log = LoggerFactory
            .getLogger(FileSystemServiceImpl.class);

    /**
     * Null until setFileSystem is called; getFileSystem returns whatever was last set.
     */
    private FileSystem fileSystem;

    @Override
    public void init() {
        log.info("文件系统服务开始初始化...");
    }

    @Override
    public void unInit() {
        log.info("文件系统服务反初始化...");
    }

    public FileSystem getFileSystem() {
        return fileSystem;
    }

    public void setFileSystem(FileSystem fileSystem) {
        this.fileSystem = fileSystem;
    }

}
