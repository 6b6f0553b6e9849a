/*
 * Single-machine file server: files are created and deleted through FileUitls and read from the
 * local disk, while getRealPath builds a domain-qualified address and getWebPath a root-relative
 * one. Encoding defaults to UTF-8. Root and domain must be set before the path methods are called,
 * or the text "null" ends up in the result.
 */
package com.ralmedex.z1.core.filesystem.impl;

import com.ralmedex.z1.core.filesystem.FileSystem;
import com.ralmedex.z1.core.util.FileUitls;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 单机文件服务器
 */
public class DfsWinImpl implements FileSystem {

	private String root;

	private String domain;

	private String encoding = "UTF-8";

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getRoot() {
		return root;
	}

	public void setRoot(String root) {
		this.root = root;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	

	@Override
	public File createFile(String realPath) throws IOException {
		return FileUitls.createFile(realPath);
	}

	@Override
	public void deleteFile(String realPath) {
		FileUitls.deleteFile(realPath);
		
	}

	@Override
	public void updateFile(String realPath) {
		
		
	}

	@Override
	public String getRealPath(String reativePath) {
		// Trims slashes so exactly one joins each part and root loses its leading slash; example:
		// domain "d/", root "/up/", path "/x.txt" give "d/up/x.txt".
		return StringUtils.removeEnd(domain, "/") + "/"
				+ StringUtils.removeStart(StringUtils.removeEnd(root, "/"), "/")
				+ "/" + StringUtils.removeStart(reativePath, "/");
	}

	@Override
	public InputStream readFile(String realPath) throws FileNotFoundException {
		File file = new File(realPath);
		return new FileInputStream(file);
	}

	@Override
	public String readFileToString(String realPath) throws Exception{
		return readFileToString(realPath, encoding);
	}

	@Override
	public String  readFileToString(String realPath, String ecoding) throws Exception{
		File file = new File(realPath);
		return FileUtils.readFileToString(file, ecoding);
	}

	@Override
	public String getWebPath(String reativePath) {
		// Unlike getRealPath, root keeps its leading slash: root "/up/" and "x.txt" give
		// "/up/x.txt".
		return StringUtils.removeEnd(root, "/") + "/"
				+ StringUtils.removeStart(reativePath, "/");

	}

	@Override
	public String getSysoptRealPath(String reativePath) {
		// Returns null in this implementation.
		return null;
	}

}
