/*
 * FileSystem implementation in which no method does any work: createFile, readFile, both
 * readFileToString overloads and all three path methods return null, while deleteFile and
 * updateFile return without effect.
 */
package com.ralmedex.z1.core.filesystem.impl;

import com.ralmedex.z1.core.filesystem.FileSystem;

import java.io.File;
import java.io.InputStream;

public class DfsFastImpl implements FileSystem {
    @Override
    public File createFile(String realPath) {
        return null;
    }

    @Override
    public void deleteFile(String realPath) {

    }

    @Override
    public void updateFile(String realPath) {

    }

    /**
     * Callers receive null instead of a stream, so reads through this implementation need a null
     * check.
     */
    @Override
    public InputStream readFile(String realPath) {
        return null;
    }

    @Override
    public String getRealPath(String reativePath) {
        return null;
    }

    @Override
    public String readFileToString(String realPath) throws Exception {
        return null;
    }

    @Override
    public String readFileToString(String realPath, String ecoding) throws Exception {
        return null;
    }

    @Override
    public String getWebPath(String reativePath) {
        return null;
    }

    @Override
    public String getSysoptRealPath(String reativePath) {
        return null;
    }
}
