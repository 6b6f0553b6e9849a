/*
 * Static file helpers for a web application: recursive listing, UTF-8 text reading and writing,
 * recursive deletion, and zip and unzip built on Apache Commons Compress. Path helpers split
 * strings on '/' or '\' and join roots with relative parts, normalizing backslashes to '/'.
 * Work-directory getters create folders on first use and cache them in static fields, so later
 * calls share the same directories. The base work directory comes from the root returned by the
 * DfsLocalImp bean, resolved through the servlet context; when that is blank, it comes from the
 * request of the current Shiro subject. getRealPath caches the servlet context root in infPath on
 * its first call.
 */
package com.ralmedex.z1.core.util;

import com.google.common.collect.Lists;
import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.filesystem.impl.DfsLocalImp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.web.subject.WebSubject;
import org.springframework.web.context.WebApplicationContext;

/**
 * Has only static members and keeps no per-instance state; the cached directories and infPath are
 * shared by every caller in the JVM.
 */
public class FileUitls {

    public static String SEPARATOR = "/";
    public static String WIN_SEPARATOR = "\\";
    /**
     * Holds '/' plus the platform separator, so endsWithAny and startsWithAny accept '\' on
     * Windows. On Unix-like systems both elements are '/'.
     */
    public static String[] SEPARATORS = new String[]{SEPARATOR,java.io.File.separator};


    /**
     * Lazily filled caches. getWorkSpace sets workSpace and the other getters create their folders
     * beneath it.
     */
    private static File workSpace;
    private static File fileFolder;
    private static File uploadSpace;
    private static File expSpace;
    private static File impSpace;
    private static File tempSpace;

    // zip的最大文件读入大小
    public static int MAX_ZIE_READ_FILE_SIZE = 1024 * 1024 * 20;

    /**
     * 获取项目根目录
     */
    public static String getRootPath() {
        // Resolves the class-path root and keeps the part before "/WEB-INF/classes", so
        // "/srv/app/WEB-INF/classes/" yields "/srv/app". This requires the classes to be loaded
        // from an exploded WEB-INF/classes directory.
        String classPath = Thread.currentThread().getContextClassLoader().getResource("/").getPath();
        String rootPath = "";
        rootPath = classPath.substring(0, classPath.indexOf("/WEB-INF/classes"));
        rootPath = formatWebPath(rootPath);
        return rootPath;
    }

    public static String formatWebPath(String path) {
        if(StringUtils.endsWithAny(path, SEPARATORS)) {
            path = path.replace("/$", "");
            path = path.replace("\\\\$", "");
        }
        // Every backslash becomes '/', so "C:\data\x" becomes "C:/data/x". The earlier
        // trailing-separator branch does not change the result of this line.
        return path.replace("\\","/").replace("\\\\", "//");
    }

    public static Boolean fileExists(String filename) {
        java.io.File file = new java.io.File(filename);
        return file.exists();
    }

    /**
     * 获取目录下所有文件
     *
     * @param dir    目录
     * @param filtes 文件名过滤正则，"*.*"表示全部
     */
    public static ArrayList<File> getFiles(String dir, String filtes)throws Exception {
        // "*.*" 不是正则，不编译
        Pattern pattern = filtes.equalsIgnoreCase("*.*") ? null : Pattern.compile(filtes);
        // The filter is a regular expression unless it equals "*.*" ignoring case. In that case
        // every file is taken and pattern stays null, which is why the branch below tests the
        // string again instead of the pattern.
        ArrayList<File> fileList = new ArrayList<File>();
        File file = new File(dir);
        // A path that is missing or is a regular file gives an empty list, and so does an
        // unreadable directory, for which listFiles returns null.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if(files == null) {
                return fileList;
            }
            for (File f : files) {
                if (f.isDirectory()) {
                    // Recursion flattens the whole tree. Directories themselves are never added;
                    // only files at any depth are.
                    fileList.addAll(getFiles(f.getPath(), filtes));
                } else {
                    if ( filtes.equalsIgnoreCase("*.*")) {
                        fileList.add(f);
                    } else {
                        // find() matches anywhere in the bare file name, so "\.xml$" keeps "a.xml"
                        // and "x" keeps any name that contains an x. The directory part of the
                        // path is not tested.
                        if (pattern.matcher(f.getName()).find()) {
                            fileList.add(f);
                        }
                    }
                }
            }
        }
        return fileList;

    }

    /**
     * 获取目录下所有文件的路径
     *
     * @param dir    目录
     * @param filtes 文件名过滤正则，"*.*"表示全部
     */
    public static ArrayList<String> getFilePaths(String dir, String filtes)
            throws Exception {
        // "*.*" 不是正则，不编译
        Pattern pattern = filtes.equalsIgnoreCase("*.*") ? null : Pattern.compile(filtes);
        // Same walk and filter rules as getFiles(String, String), but it collects f.getPath()
        // strings instead of File objects.
        ArrayList<String> fileList = new ArrayList<String>();
        File file = new File(dir);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if(files == null) {
                return fileList;
            }
            for (File f : files) {
                if (f.isDirectory()) {
                    fileList.addAll(getFilePaths(f.getPath(), filtes));
                } else {
                    if (filtes.equalsIgnoreCase("*.*")) {
                        fileList.add(f.getPath());
                    } else {
                        if (pattern.matcher(f.getName()).find()) {
                            fileList.add(f.getPath());
                        }
                    }
                }
            }
        }
        return fileList;
    }

    /**
     * 读取文件内容
     */
    public static String readFileContent(String sPath) throws IOException {
        java.io.File file = new java.io.File(sPath);
        return readFileContent(file);
    }

    /**
     * 读取文件内容
     */
    public static String readFileContent(File file) throws IOException {
        return readFileContent(new FileInputStream(file));
    }


    /**
     * 读取文件内容
     */
    public static String readFileContent(InputStream in) throws IOException {
        // Decodes as UTF-8 and ends every line with "\n", including the last one. A file holding
        // "a\r\nb" therefore comes back as "a\nb\n", and an empty stream gives "".
        InputStreamReader isr = new InputStreamReader(in, "UTF-8");
        BufferedReader bReader = new BufferedReader(isr);
        StringBuilder sb = new StringBuilder();
        String line = "";
        while ((line = bReader.readLine()) != null) {
            sb.append(line + "\n");
        }
        // Closing the reader also closes the caller's stream. readFileContent(File) relies on this
        // to release the FileInputStream it opens.
        bReader.close();
        return sb.toString();
    }

    public static BufferedReader readFileContentReader(InputStream in) throws IOException {
        InputStreamReader isr = new InputStreamReader(in, "UTF-8");
        // The reader is not closed here, so the caller owns it and the underlying stream.
        return new BufferedReader(isr);
    }

    /**
     * 删除单个文件
     *
     * @param sPath 被删除文件名
     * @return 如果删除成功，则返回true，否则返回false
     */
    public static Boolean deleteFile(String sPath) {
        java.io.File file = new java.io.File(sPath);
        // Only an existing regular file is deleted. For a directory or a missing path this returns
        // false without touching anything.
        Boolean ret = false;
        // 路径为文件且存在则进行删除
        if (file.isFile() && file.exists()) {
            ret = file.delete();
        }
        return ret;
    }

    /**
     * 准备单个文件，确保其所在目录存在
     *
     * @param destFileName 文件名，含路径
     * @return 文件，父目录创建失败时返回null
     */
    public static File createFile(String destFileName) throws IOException {
        java.io.File file = new java.io.File(destFileName);
        return createFile(file);
    }

    /**
     * 创建文件并写入内容
     *
     * @param destFileName 文件名，含路径
     * @return 文件路径
     */
    public static String createFileAndWrite(String destFileName, String filecontent) throws IOException {
        java.io.File file = new java.io.File(destFileName);
        // createFile only ensures the parent folders exist. The file itself is created and
        // truncated by the FileOutputStream in writeFileContent.
        FileUitls.createFile(file);
        writeFileContent(destFileName, filecontent);
        return file.getPath();
    }

    /**
     * 创建文件并追加写入内容
     *
     * @param destFileName 文件名，含路径
     * @return 文件路径
     */
    public static String createFileAndWriteAdd(String destFileName, String filecontent) throws IOException {
        java.io.File file = new java.io.File(destFileName);
        FileUitls.createFile(file);
        // Parent folders are prepared first, then the text is appended. A file that does not exist
        // yet is created by the append-mode stream.
        writeFileContentAdd(file, filecontent);
        return file.getPath();
    }

    /**
     * 写文件内容
     *
     * @param filepath    文件名，含路径
     * @param filecontent 文件内容
     * @return 固定返回false
     */
    public static boolean writeFileContent(String filepath, String filecontent) throws IOException {
        boolean ret = false;
        java.io.File file = new java.io.File(filepath);
        // Delegates to the File overload, which truncates and writes UTF-8. The boolean returned
        // here is the local ret, not a result from that call.
        writeFileContent(file, filecontent);
        return ret;
    }

    /**
     * 写文件内容
     *
     * @param filecontent 文件内容
     * @return 固定返回false
     */
    public static boolean writeFileContent(File file, String filecontent) throws IOException {
        boolean ret = false;
        java.io.FileOutputStream fos = null;
        try {
            fos = new java.io.FileOutputStream(file);
            // Written as UTF-8, the charset readFileContent reads. The file is truncated first.
            fos.write(filecontent.getBytes("UTF-8"));
        } finally {
            // 一定要在finally中进行流的关闭操作
            if (fos != null) {
                fos.close();
            }
        }
        return ret;
    }

    /**
     * 追加写文件内容
     *
     * @param filecontent 文件内容
     * @return 固定返回false
     */
    public static boolean writeFileContentAdd(File file, String filecontent) throws IOException {
        boolean ret = false;
        java.io.FileOutputStream fos = null;
        try {
            // The true flag opens the stream in append mode, so existing bytes are kept and the
            // new UTF-8 bytes follow them.
            fos = new java.io.FileOutputStream(file, true);
            fos.write(filecontent.getBytes("UTF-8"));
        } finally {
            // 一定要在finally中进行流的关闭操作
            if (fos != null) {
                fos.close();
            }
        }
        return ret;
    }

    /**
     * 准备单个文件，确保其所在目录存在
     *
     * @return 文件，父目录创建失败时返回null
     */
    public static File createFile(File file) throws IOException {
        // 判断目标文件是否存在
        if (file.exists()) {
            // An existing path is returned unchanged whether it is a file or a directory. Nothing
            // is created on disk in that case.
            return file;
        }
        if (file.isDirectory()) {
            throw new IOException("创建文件[" + file.getCanonicalPath() + "]不能是目录");
        } else {
            // 先检查当前文件所在的目录是否存在，如果不存在则创建
            if (!file.getParentFile().exists()) {
                // 如果目标文件所在的目录不存在，则创建父目录
                if (!file.getParentFile().mkdirs()) {
                    // The null result tells callers that the parent folders could not be made.
                    // When they already exist, the File is returned even though the file itself
                    // has not been created.
                    return null;
                }
            }
        }
        return file;
    }

    /**
     * 获取目录下的文件，不存在或不是文件时返回null
     */
    public static File getFile(File workSpace, String fileName) throws IOException {
        // fileName is resolved relative to the given folder. Both a missing entry and a directory
        // with that name give null.
        File f = new File(workSpace, fileName);
        if (f.exists() && f.isFile()) {
            return f;
        } else {
            return null;
        }
    }

    /**
     * 删除文件，或删除目录（文件夹）以及目录下的文件
     *
     * @param sPath 被删除的文件路径
     */
    public static void deleteFolder(String sPath) {
        File file = new File(sPath);
        if (file.exists()) {
            // Dispatches on the kind of entry, and a path that does not exist is silently ignored.
            if (file.isFile()) {
                deleteFile(sPath);
            } else {
                deleteDirectory(sPath);
            }
        }
    }

    /**
     * 创建目录
     *
     * @param destDirName 目标目录名
     * @return 目录
     */
    public static File createDir(String destDirName) throws IOException {
        File dir = new File(destDirName);
        return createDir(dir);
    }

    public static File createDir(File dir) throws IOException {
        // 判断目录是否存在
        if (dir.exists()) {
            return dir;
        }
        if (dir.mkdirs()) {
            return dir;
        } else {
            return dir;
        }
    }

    public static String getPathSeparator(String path) {
        // A '/' anywhere wins over '\'. For example, "C:\a/b" splits on "/", while "C:\a\b" splits
        // on "\". Paths without either separator default to "/".
        if (path.indexOf(SEPARATOR) >= 0) {
            return SEPARATOR;
        } else if (path.indexOf(WIN_SEPARATOR) >= 0) {
            return WIN_SEPARATOR;
        }
        return SEPARATOR;
    }

    /**
     * 获得路径
     */
    public static String extractPath(String fullFilePath) {
        String pathSeparator = getPathSeparator(fullFilePath);
        // Keeps the trailing separator: "a/b/c.txt" gives "a/b/". With no separator, lastIndexOf
        // is -1, so the result is "".
        return fullFilePath.substring(0, fullFilePath.lastIndexOf(pathSeparator)
                + 1);
    }

    /**
     * 获得文件名称带后缀
     */
    public static String extractFileNameWithExt(String fullFilePath) {
        String pathSeparator = getPathSeparator(fullFilePath);
        // "a/b/c.txt" gives "c.txt". With no separator the start index is 0 and the whole string
        // is returned.
        return fullFilePath.substring(fullFilePath.lastIndexOf(pathSeparator) + 1,
                fullFilePath.length());
    }

    /**
     * 获得文件名称没有后缀
     */
    public static String extractFileNameWithNoExt(String fullFilePath) {
        String fileName = extractFileNameWithExt(fullFilePath);
        // Only the last dot is removed, so "a/b/c.tar.gz" gives "c.tar", and a name without a dot
        // comes back unchanged.
        return fileName.lastIndexOf(".") >= 0 ? fileName.substring(0,
                fileName.lastIndexOf(".")) : fileName;
    }

    /**
     * 获得提取文件名 如 a/b/c/a1.jpg,则获取a/b/c/a1
     */
    public static String extractFileNamePath(String fullFilePath) {
        // Removes the text after the last dot, so "a/b/c/a1.jpg" gives "a/b/c/a1".
        return fullFilePath.lastIndexOf(".") >= 0 ? fullFilePath.substring(0,
                fullFilePath.lastIndexOf(".")) : fullFilePath;
    }

    /**
     * 获得文件的扩展名
     *
     * @param fileName xxx.abc
     * @return abc
     */
    public static String getFileNameExt(String fileName) {
        // Returns the text after the last dot. With no dot, lastIndexOf gives -1, the start index
        // is 0, and the whole name is returned, e.g. "README" stays "README".
        return fileName.substring(fileName.lastIndexOf('.') + 1);
    }

    /**
     * 删除目录及目录下的文件
     *
     * @param sPath 被删除目录的文件路径
     */
    public static void deleteDirectory(String sPath) {
        // 如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!StringUtils.endsWithAny(sPath, SEPARATOR)) {
            // java.io.File drops the added trailing '/', so this only affects the string passed
            // down and not the directory that gets resolved.
            sPath = sPath + SEPARATOR;
        }
        File dirFile = new File(sPath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return;
        }
        // Depth-first: each child file or subfolder is removed before the folder itself, because
        // File.delete fails on a non-empty directory. Failed deletes are not reported.
        File[] files = dirFile.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // 删除子文件
                if (files[i].isFile()) {
                    deleteFile(files[i].getAbsolutePath());
                }
                // 删除子目录
                else {
                    deleteDirectory(files[i].getAbsolutePath());
                }
            }
        }
        // 删除当前目录
        dirFile.delete();
    }

    /***
     * 解压
     *
     * @param zipFile  要解压的zip文件
     * @param destDir  解压到某个目录上,如果为空则解压到zip文件所在目录
     * @return 返回所有已解压的文件path名称列表
     * @throws Exception
     */
    public static List<String> unZip(java.io.File zipFile, String destDir) throws Exception {
        final int bufferSize = 1024;
        // With a blank destDir, "/data/in/pkg.zip" extracts into "/data/in". The separator
        // appended below ensures the later File(destDir, name) joins build paths inside that
        // folder.
        if (StringUtils.isBlank(destDir)) {
            destDir = zipFile.getParent();// 当前文件所处目录
        }
        destDir = StringUtils.endsWithAny(destDir, SEPARATORS) ? destDir
                : (destDir + SEPARATOR);
        // destRoot is canonical and ends with a separator. With it, "/data/in2" does not pass the
        // prefix check for "/data/in/", and an entry such as "../x" resolves outside and is
        // skipped.
        String destRoot = new File(destDir).getCanonicalPath() + File.separator;
        ZipArchiveInputStream is = null;
        List<String> fileNames = new ArrayList<String>();
        // Entry names are decoded with the JVM's sun.jnu.encoding property. The true flag lets
        // Unicode extra fields in the archive override that decoding.
        try {
            is = new ZipArchiveInputStream(new BufferedInputStream(new FileInputStream(zipFile), bufferSize), System.getProperty("sun.jnu.encoding"), true);
            ZipArchiveEntry entry = null;
            while ((entry = is.getNextZipEntry()) != null) {
                // 跳过会写到解压目录之外的条目
                if (!new File(destDir, entry.getName()).getCanonicalPath().startsWith(destRoot)) {
                    continue;
                }
                // Names are recorded as stored in the archive, relative to destDir, and directory
                // entries are included. Skipped entries are left out.
                fileNames.add(entry.getName());
                if (entry.isDirectory()) {// 如果是文件夹先创建
                    File directory = new File(destDir, entry.getName());
                    directory.mkdirs();
                } else {
                    OutputStream os = null;
                    try {
                        File destFile = new File(destDir, entry.getName());
                        // This creates missing parent folders first, because an archive can list a
                        // file before or without its folder entry.
                        createFile(destFile);
                        os = new BufferedOutputStream(new FileOutputStream(destFile), bufferSize);
                        // Copying stops at the end of the current entry, because the archive
                        // stream reports end-of-data there. The loop then moves on to the next
                        // entry.
                        IOUtils.copy(is, os);
                    } finally {
                        if (null != os) {
                            os.close();
                        }
                    }
                }
            }
        } finally {
            if (null != is) {
                is.close();
            }
        }
        return fileNames;
    }

    /***
     * 解压
     *
     * @param zipFilePath  要解压的zip文件路径
     * @param destDir  解压到某个目录上,如果为空则解压到zip文件所在目录
     * @throws Exception
     */
    public static void unZip(String zipFilePath, String destDir) throws Exception {
        java.io.File zipFile = new java.io.File(zipFilePath);
        unZip(zipFile, destDir);
    }

    /***
     * 解压到zip文件所在目录下的同名文件夹
     *
     * @param zipFilePath  要解压的zip文件路径
     * @throws Exception
     */
    public static void unZip(String zipFilePath) throws Exception {
        java.io.File zipFile = new java.io.File(zipFilePath);
        // The target folder is the path minus its last extension: "/data/in/pkg.zip" extracts into
        // "/data/in/pkg". The path must contain a dot, or substring receives -1.
        String destDir = zipFilePath.substring(0, zipFilePath.lastIndexOf("."));
        unZip(zipFile, destDir);
    }

    /***
     * 解压到zip文件所在目录下的同名文件夹
     *
     * @param zipFile  要解压的zip文件
     * @throws Exception
     */
    public static void unZip(java.io.File zipFile) throws Exception {
        // Same naming rule as unZip(String): the archive's path without its final extension.
        String destDir = zipFile.getPath().substring(0, zipFile.getPath().lastIndexOf("."));
        unZip(zipFile, destDir);
    }

    /***
     * 解压zip文件到所在目录下的同名文件夹
     *
     * @param zipFile  zip文件
     * @throws Exception
     */
    public static void zipFile(java.io.File zipFile) throws Exception {
        String zipFilePath = zipFile.getPath();
        // Extracts the archive, not compresses it, into a sibling folder named like the archive
        // without its extension, e.g. "x/a.zip" into "x/a".
        String destDir = zipFilePath.substring(0, zipFilePath.lastIndexOf("."));
        unZip(zipFile, destDir);
    }

    /**
     * 逐一读入文件夹内的文件，如果是文件则直接写入，如果是目录，则迭代调用 list方法
     *
     * @param f      待打包的文件或者文件夹
     * @param parent 该文件在 zip 包中的父目录路径，使用 '/' 分割
     * @param map    该文件的 ZipEntry 名称映射集合
     */
    private static void list(File f, String parent, Map<String, File> map) {
        // Builds archive entry names by joining with '/'. A folder "docs" holding "a.txt" adds
        // keys "docs" and "docs/a.txt", each mapped to its File.
        String name = f.getName();
        if (parent != null) {
            name = parent + "/" + name;
        }
        // Keys are unique, so two inputs that produce the same entry name leave only the one put
        // last.
        map.put(name, f);
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null) {
                for (File file : files) {
                    list(file, name, map);
                }
            }
        }
    }

    /**
     * 把源文件/文件夹压缩成zip格式
     *
     * @param files 待压缩的文件或者文件夹
     * @param out   压缩成的zip文件
     * @throws IOException
     */
    public static void zip(File[] files, File out) throws IOException {
        if (files != null) {
            // All entry names are collected before the output is opened. With an empty map no zip
            // file is created at all.
            Map<String, File> map = new HashMap<String, File>(files.length);
            for (File f : files) {
                list(f, null, map);
            }
            if (!map.isEmpty()) {// 若遍历后map不为空
                ZipArchiveOutputStream zaos = new ZipArchiveOutputStream(out);
                // HashMap iteration order is unspecified, so entries, including a folder and its
                // contents, can be written in any order.
                for (Map.Entry<String, File> entry : map.entrySet()) {
                    File file = entry.getValue();
                    // For a directory, Commons Compress adds a trailing '/' to the entry name, and
                    // only the header is written.
                    ZipArchiveEntry zae = new ZipArchiveEntry(file, entry.getKey());
                    zaos.putArchiveEntry(zae);
                    if (file.isDirectory()) {
                        // 如果是目录，则只需要存储一个 entry 对象
                        zaos.closeArchiveEntry();
                        continue;
                    }
                    // 如果是文件，除了需要存储 entry 对象外，还需要存储 File 数据
                    InputStream is = new FileInputStream(file);
                    // Copies the file through a 5 KB buffer into the current entry. The loop ends
                    // when read returns -1.
                    byte[] b = new byte[1024 * 5];
                    for (int i = -1; (i = is.read(b)) != -1; ) {
                        zaos.write(b, 0, i);
                    }
                    is.close();
                    // 最后，将 ArchiveEntry 关闭，如果创建文件对应的 ArchiveEntry
                    // 对象时指定的文件大小与
                    // 实际往压缩包中写的数据不一致，这个方法会抛出异常
                    zaos.closeArchiveEntry();
                }
                // finish writes the central directory that readers need to list entries. close
                // then releases the output file.
                zaos.finish();
                zaos.close();
            }
        }
    }

    /**
     * zip路径文件
     *
     * @param srcPath
     */
    public static void zip(String srcPath) throws Exception {
        File srcFile = new File(srcPath);
        String descDir = "";
        String zipFileName = "";
        //获取目标目录和zip文件名
        if (srcFile.isDirectory()) {
            // A trailing separator is trimmed so the archive is named after the folder:
            // "/data/docs/" yields "docs.zip" in "/data".
            if (StringUtils.endsWithAny(srcPath, SEPARATORS)) {
                srcPath = srcPath.substring(0, StringUtils.lastIndexOfAny(srcPath, SEPARATORS));
            }
            zipFileName = srcPath.substring(StringUtils.lastIndexOfAny(srcPath, SEPARATORS) + 1) + ".zip";
            descDir = srcFile.getParentFile().getCanonicalPath();
        } else {
            // A single file "/data/report.txt" becomes "/data/report.zip", written next to the
            // source.
            descDir = srcFile.getParentFile().getCanonicalPath();
            zipFileName = FileUitls.extractFileNameWithNoExt(srcPath) + ".zip";
        }
        FileUitls.zip(srcPath, descDir, zipFileName);
    }

    public static List<File> getFiles(String dir) {
        // Unlike the filtered overload, folders are included too, each one directly before its own
        // contents (pre-order). A path that is not a readable folder gives an empty list.
        List<File> lstFiles = new ArrayList<File>();
        File file = new File(dir);
        File[] files = file.listFiles();
        if (files == null) {
            return lstFiles;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                lstFiles.add(f);
                lstFiles.addAll(getFiles(f.getAbsolutePath()));
            } else {
                lstFiles.add(f);
            }
        }
        return lstFiles;
    }

    public static List<URL> getFiles(URL url, String filters) throws MalformedURLException {
        // The assertion only runs when the JVM enables assertions. Otherwise, any URL that
        // FileUtils.toFile cannot convert gives a null File.
        assert "file".equals(url.getProtocol());
        Pattern pattern = null;
        final String fileFullName = "*.*";
        final String fileType = ".*";
        final String fileName = "*";
        // 通配过滤条件时不使用正则，全部返回
        if (!fileFullName.equals(filters) && !fileType.equals(filters) && !fileName.equals(filters)) {
            // Any filter other than "*.*", ".*" or "*" is compiled as a regular expression.
            pattern = Pattern.compile(filters);
        }
        List<URL> lstFiles = new ArrayList<URL>();
        // 子目录的 URL 经过编码（空格、中文等），转回文件路径
        File file = FileUtils.toFile(url);
        File[] files = file.listFiles();
        if (files == null) {
            return lstFiles;
        }
        for (File f : files) {
            // Without a filter, every entry is returned, folders included, and each folder's
            // contents are listed right after it.
            if (pattern == null) {
                lstFiles.add(f.toURI().toURL());
                if (f.isDirectory()) {
                    lstFiles.addAll(getFiles(f.toURI().toURL(), filters));
                }
            } else {
                String fpath = f.getPath().replace("\\",SEPARATOR);
                // matches() must cover the whole path after backslashes become '/'. For example,
                // ".*\.class" keeps "/srv/app/A.class", while "A\.class" matches nothing. Folders
                // are searched whether or not their own path matches.
                if(pattern.matcher(fpath).matches()) {
                    lstFiles.add(f.toURI().toURL());
                }
                if (f.isDirectory()) {
                    lstFiles.addAll(getFiles(f.toURI().toURL(), filters));
                }
            }

        }
        return lstFiles;
    }


    /**
     * 把源文件/文件夹压缩成zip格式
     *
     * @param srcPath     待压缩的文件路径，如果是文件夹，则压缩文件夹下的文件不压缩文件夹本身
     * @param descDir     压缩后存放路径
     * @param zipFileName 压缩后文件的名称
     * @throws Exception
     */
    public static void zip(String srcPath, String descDir, String zipFileName)
            throws Exception {
        List<File> files = new ArrayList<File>();
        File f = new File(srcPath);
        // A missing source raises FileNotFoundException instead of writing an empty archive.
        if (!f.exists()) {
            throw new FileNotFoundException(srcPath);
        }
        if (f.isDirectory()) {
            // The folder's children become the top-level entries, so the folder name itself does
            // not appear in the archive. An empty folder returns without creating a file.
            files.addAll(Lists.newArrayList(f.listFiles()));
            if (files == null || files.size() <= 0) {
                return;
            }
        } else {
            files.add(f);
        }
        // Adds a '/' if descDir has no trailing separator, so that plain concatenation with
        // zipFileName forms the output path.
        if(!org.apache.commons.lang3.StringUtils.endsWithAny(descDir, SEPARATORS)) {
            descDir = descDir + SEPARATOR;
        }
        File zipFile = new File(descDir + zipFileName);
        FileUitls.zip(files.toArray(new File[files.size()]), zipFile);
    }

    /*******************
     * 读取zip内部文件
     *****************/
    public static String readZipFile(String zipFilePath, String targetFileName) throws Exception {
        // Two readers are opened on the same file. The ZipInputStream walks the entry names in
        // order, and the ZipFile supplies each entry's recorded size and data.
        ZipFile zf = new ZipFile(zipFilePath);
        InputStream in = new BufferedInputStream(new FileInputStream(zipFilePath));
        BufferedReader br = null;
        InputStreamReader inreader = null;
        InputStream inReaderStream = null;
        ZipInputStream zin = null;
        StringBuilder sb = new StringBuilder();
        try {
            zin = new ZipInputStream(in);
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {
                // endsWith matching means "cfg.xml" finds "conf/cfg.xml", and also any longer name
                // with that ending. The first matching entry with content is returned.
                if (ze.getName().endsWith(targetFileName)) {
                    // ZipInputStream reports -1 when the size follows the data, so the size is read
                    // from the archive's directory. Empty entries fall through to later entries or
                    // to "".
                    long size = zf.getEntry(ze.getName()).getSize();
                    // The limit is 20 MiB (1024 × 1024 × 20 = 20,971,520 bytes). A larger match
                    // stops the whole read with an exception instead of moving on to later
                    // entries.
                    if (size > FileUitls.MAX_ZIE_READ_FILE_SIZE) {
                        throw new Exception("超过读取zip内部文件的最大限制");
                    } else if (size > 0) {
                        inReaderStream = zf.getInputStream(ze);
                        inreader = new InputStreamReader(inReaderStream, "UTF-8");
                        br = new BufferedReader(inreader);
                        String line;
                        while ((line = br.readLine()) != null) {
                            // Like readFileContent, "\n" after each line.
                            sb.append(line + "\n");
                        }
                        br.close();
                        return sb.toString();
                    }
                }
            }
            return "";
        } finally {
            if (zin != null) {
                zin.close();
            }
            if (inreader != null) {
                inreader.close();
            }
            if (inReaderStream != null) {
                inReaderStream.close();
            }
            if (in != null) {
                in.close();
            }
            if (br != null) {
                br.close();
            }
            if (null != zf) {
                zf.close();
            }
        }

    }

    /**
     * 目录的复制
     *
     * @param srcDir  源目录
     * @param destDir 目标目录
     */
    public static void copyDir(String srcDir, String destDir)
            throws IOException {
        // Creates the target folder first. Commons IO then copies the source tree into it
        // recursively, keeping the relative paths.
        File destFile = FileUitls.createDir(destDir);
        FileUtils.copyDirectory(new File(srcDir),
                destFile);
    }

    /**
     * 目录的复制
     *
     * @param srcFile 源目录
     * @param tarFile 目标目录
     */
    public static void copy(File srcFile, File tarFile)
            throws IOException {
        // Copies the whole tree with Commons IO. The target folder is created there if it does not
        // exist.
        FileUtils.copyDirectory(srcFile, tarFile);
    }


    /**
     * 读取、创建工作目录
     *
     * @return File
     */
    public static final File getWorkSpace() {
        // The cached folder is reused once set. Only a failed attempt, which leaves it null,
        // causes the lookup to run again on the next call.
        if (workSpace == null) {
            String path = "";
            try {
                path = FileUitls.getAppRealPath();
                if (StringUtils.isBlank(path)) {

                        // This fallback requires a Shiro web subject bound to the current thread.
                        // With path blank, getRealPath resolves the web application's own root.
                        WebSubject webSubject = (WebSubject) SecurityUtils.getSubject();
                        ServletRequest request = webSubject.getServletRequest();
                        path = ((HttpServletRequest) request).getSession()
                                .getServletContext().getRealPath(path);


                }
                // The folder is created if it is missing. mkdir returns the File even when
                // creation fails.
                workSpace = mkdir(path);
            } catch (Exception e) {
                // Any failure, such as a missing context or a non-web subject, yields null.
                // Callers such as createSpace then build their folder relative to the current
                // working directory.
                workSpace = null;
            }
        }
        return workSpace;
    }

    /**
     * 读取、创建工作目录
     *
     * @return File
     */
    public static final File getWorkSpace(HttpServletRequest request) {

        String path = "";
        try {
            // Always recomputes from this request and overwrites the shared cache, so later
            // no-argument calls see this folder too.
            path = FileUitls.getRelativeAppPath();
            path = request.getSession().getServletContext().getRealPath(path);
            workSpace = mkdir(path);
        } catch (Exception e) {
            // On failure, an earlier workspace is kept. Only when none exists does it try the
            // no-argument lookup.
            workSpace = (workSpace == null) ? getWorkSpace() : workSpace;
        }
        return workSpace;
    }

    /**
     * 读取文件解压、或保存文件目录
     *
     * @return File
     */
    public static final File getFileFolder() {
        if (fileFolder == null) {
            // Created once and never checked again for existence, unlike the export, import, temp
            // and upload folders. Both overloads share this field, so whichever runs first sets
            // it.
            fileFolder = createSpace(getWorkSpace(), "FileFolder");
        }
        return fileFolder;
    }

    /**
     * 读取文件解压、或保存文件目录
     *
     * @return File
     */
    public static final File getFileFolder(HttpServletRequest request) {
        if (fileFolder == null) {
            fileFolder = createSpace(getWorkSpace(request), "FileFolder");
        }
        return fileFolder;
    }

    /**
     * 读取导出文件目录
     *
     * @return File
     */
    public static File getExpSpace() {
        // The folder is recreated under the workspace if it was deleted after being cached. The
        // import, temp and upload getters below follow the same pattern.
        if (expSpace == null || !expSpace.exists()) {
            expSpace = createSpace(getWorkSpace(), "expSpace");
        }
        return expSpace;
    }

    /**
     * 读取导入文件目录
     *
     * @return File
     */
    public static File getImpSpace() {
        if (impSpace == null || !impSpace.exists()) {
            impSpace = createSpace(getWorkSpace(), "impSpace");
        }
        return impSpace;
    }

    /**
     * 读取临时文件目录
     *
     * @return File
     */
    public static File getTempSpace() {
        if (tempSpace == null || !tempSpace.exists()) {
            tempSpace = createSpace(getWorkSpace(), "tempSpace");
        }
        return tempSpace;
    }

    /**
     * 读取上传文件目录
     *
     * @return File
     */
    public static File getUploadSpace() {
        if (uploadSpace == null || !uploadSpace.exists()) {
            uploadSpace = createSpace(getWorkSpace(), "uploadSpace");
        }
        return uploadSpace;
    }

    /**
     * 获取已存在的目录，不存在时返回null
     *
     * @return File
     */
    public static File getSpace(File workSpace, String spaceName) {
        // Passing false means nothing is created, so a folder that does not exist yields null
        // instead of a new directory.
        File space = mkdir(workSpace, spaceName, false);
        if (space == null || !space.exists()) {
            return null;
        }
        return space;
    }

    /**
     * 创建目录
     *
     * @return File
     */
    public static final File createSpace(File workSpace, String spaceName) {
        // The folder is created if missing. The File is returned even if mkdirs fails.
        return mkdir(workSpace, spaceName, true);
    }

    /**
     * 创建临时随机目录
     *
     * @return File
     */
    public static final File randomTempSpace() {
        return randomSpace(getTempSpace());
    }


    /**
     * 创建随机目录
     *
     * @return File
     */
    public static File randomSpace(File workSpace) {
        // The folder is named by UtilServiceImpl.getUUID and created under the given parent.
        // randomTempSpace uses the temp folder as that parent.
        String spaceName = UtilServiceImpl.getUUID();
        return mkdir(workSpace, spaceName, true);
    }

    /**
     * 创建目录
     *
     * @return File
     */
    private static final File mkdir(File parent, String name, boolean mkdir) {
        // Creation happens only when the flag is set. In every case the File is returned without
        // checking that it now exists.
        File dir = new File(parent, name);
        if (!dir.exists()) {
            if (mkdir) {
                dir.mkdirs();
            }
        }
        return dir;
    }

    /**
     * 创建目录
     *
     * @return File
     */
    private static final File mkdir(String path) {
        // Creates the folder with any missing parents. The outcome of mkdirs is not checked, so
        // callers receive the File either way.
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f;
    }


    /***
     * 获取excel模板绝对路径
     */
    public static String getExcelTemplateRealPath() {
        // Excel templates sit under filesres/excelTemplate of the application folder, and the
        // result ends with '/'.
        return getAppRealPath() + "/filesres/excelTemplate/";
    }

    /***
     * 获取应用绝对路径
     */
    public static String getAppRealPath() {
        // The application folder is the root of the DfsLocalImp bean, resolved against the servlet
        // context by getRealPath.
        return getRealPath(getRelativeAppPath());
    }

    /***
     * 获取应用的相对根目录
     */
    public static String getRelativeAppPath() {
        // Requires the Context singleton to hold a DfsLocalImp bean, so this works only after the
        // application context has started.
        DfsLocalImp fs = Context.getInstance().getBean(DfsLocalImp.class);
        return fs.getRoot();
    }

    /***
     * 获取临时目录绝对路径
     */
    public static String getAppTempRealPath() {
        String appDir = getAppRealPath();
        // Appends "tmp" with a '/', e.g. "/srv/app/files" becomes "/srv/app/files/tmp".
        return appDir + SEPARATOR + "tmp";
    }

    /***
     * 获取应用相对路径绝对路径
     */
    public static String getAppDirRealPath(String reativePath) {
        // Always joins with a single '/', without checking whether either side already has a
        // separator.
        return getAppRealPath() + SEPARATOR + reativePath;
    }

    /**
     * Empty until getRealPath first runs. It then holds the servlet root with '/' separators for
     * the life of the JVM.
     */
    private static String infPath = "";

    /***
     * 获取绝对路径
     * @param reativePath
     */
    public static String getRealPath(String reativePath) {
        // On the first call, this needs a Spring WebApplicationContext from Context. The servlet
        // root of "/" is cached with backslashes turned into '/'.
        if ("".equals(infPath)) {
            WebApplicationContext webApplicationContext = (WebApplicationContext) Context.getApplicationContext();
            ServletContext servletContext = webApplicationContext.getServletContext();
            infPath = servletContext.getRealPath(SEPARATOR).replace("\\",
                    SEPARATOR);
        }
        if (StringUtils.isBlank(reativePath)) {
            return infPath;
        } else {
            String serverPath = null;
            // Joins so that exactly one separator lands between the parts. With "/srv/app" and "x"
            // a '/' is inserted, giving "/srv/app/x".
            if (!StringUtils.endsWithAny(infPath, SEPARATORS)
                    && !StringUtils.startsWithAny(reativePath, SEPARATORS)) {
                serverPath = FileUitls.formatWebPath(infPath + SEPARATOR + reativePath);
            } else if (StringUtils.endsWithAny(infPath, SEPARATORS)
                    && StringUtils.startsWithAny(reativePath, SEPARATORS)) {
                // Both sides have a separator, so the leading '/' or '\' is stripped from the
                // relative part. "/srv/app/" plus "/x" becomes "/srv/app/x".
                reativePath = StringUtils.removeStart(reativePath, SEPARATOR);
                reativePath = StringUtils.removeStart(reativePath, "\\\\");
                reativePath = StringUtils.removeStart(reativePath, "\\");
                serverPath = FileUitls.formatWebPath(infPath
                        + StringUtils.removeStart(reativePath, SEPARATOR));
            } else {
                // Exactly one side carries a separator, so plain concatenation already gives one:
                // "/srv/app/" plus "WEB-INF/classes/" becomes "/srv/app/WEB-INF/classes/".
                serverPath = FileUitls.formatWebPath(infPath + reativePath);
            }
            return serverPath;
        }
    }

    /***
     * 获取绝对路径，优先使用配置的根目录
     * @param reativePath
     */
    public static String getSysoptRealPath(String reativePath) {
        String rootdir = "";
        try {
            // Reads a configured root directory from the application config. Any exception while
            // reading it is treated the same as a missing value.
            rootdir = Context.getInstance().config.getConfig("96AF3F91F5F3402490D83CF046D833F0");// 配置的根目录
        } catch (Exception e) {
            rootdir = "";
        }
        // With no configured root, the path is resolved under the application folder instead.
        if (StringUtils.isBlank(rootdir)) {
            return getAppDirRealPath(reativePath);
        } else {
            String serverPath = null;
            // Same three-way join as getRealPath, but it uses the configured root in place of the
            // servlet root.
            if (!StringUtils.endsWithAny(rootdir, SEPARATORS)
                    && !StringUtils.startsWithAny(reativePath, SEPARATORS)) {
                serverPath = FileUitls.formatWebPath(rootdir + SEPARATOR + reativePath);
            } else if (StringUtils.endsWithAny(rootdir, SEPARATORS)
                    && StringUtils.startsWithAny(reativePath, SEPARATORS)) {
                reativePath = StringUtils.removeStart(reativePath, SEPARATOR);
                reativePath = StringUtils.removeStart(reativePath, "\\\\");
                reativePath = StringUtils.removeStart(reativePath, "\\");
                serverPath = FileUitls.formatWebPath(rootdir
                        + StringUtils.removeStart(reativePath, SEPARATOR));
            } else {
                serverPath = FileUitls.formatWebPath(rootdir + reativePath);
            }
            return serverPath;
        }
    }

    public static String getClassRealPath() {
        // This and the following getters resolve fixed folders under WEB-INF of the servlet root.
        // Each result keeps the trailing '/' from its relative path.
        return getRealPath("WEB-INF/classes/");
    }

    public static String getStaticRealPath() {
        return getRealPath("WEB-INF/static/");
    }

    public static String getLibRealPath() {
        return getRealPath("WEB-INF/lib/");
    }

    public static String getViewRealPath() {
        return getRealPath("WEB-INF/view/");
    }

    public static String getLogsRealPath() {
        return getRealPath("WEB-INF/logs/");
    }

    public static String getPluginsRealPath() {
        return getRealPath("WEB-INF/plugins/");
    }
}
