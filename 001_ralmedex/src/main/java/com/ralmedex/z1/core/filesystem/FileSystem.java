package com.ralmedex.z1.core.filesystem;

import java.io.File;
import java.io.InputStream;

/**
 * 文件系统虚拟目录, 实现需要注意上下文
 */
public interface FileSystem {

    /**
     * 创建文件并返回句柄, 创建前需要检查上下文
     * 
     * @param realPath
     * @throws Exception
     */
    File createFile(String realPath) throws Exception;

    /**
     * 删除文件
     * 
     * @param realPath
     * @throws Exception
     */
    void deleteFile(String realPath) throws Exception;

    /**
     * 更新文件
     * 
     * @param realPath
     * @throws Exception
     */
    void updateFile(String realPath) throws Exception;

    /**
     * 读取文件, 不需要上下文
     * 
     * @param filename
     */
    InputStream readFile(String filename) throws Exception;

    /**
     * 读取文件, 不需要上下文
     *
     * @param filename
     */
    String  readFileToString(String filename) throws Exception;

    /**
     * 读取文件, 不需要上下文
     *
     * @param filename
     * @param ecoding
     */
    String  readFileToString(String filename,String ecoding)  throws Exception;

    /**
     * 获取绝对路径
     */
    String getRealPath(String reativePath);


    /**
     * 获取web路径
     * @param reativePath
     */
    String getWebPath(String reativePath);



    /**
     * 获取绝对路径
     */
    String getSysoptRealPath(String reativePath);
}
