/*
 * Local-disk FileSystem that passes creation, deletion and system-option path lookup to FileUitls,
 * reads files directly through java.io and commons-io, and builds real and web paths from a
 * configured root. Root and encoding are set through setters before use; updateFile does nothing.
 */
package com.ralmedex.z1.core.filesystem.impl;

import com.ralmedex.z1.core.filesystem.FileSystem;
import com.ralmedex.z1.core.util.FileUitls;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class DfsLocalImp implements FileSystem {



	private String root;

	/**
	 * Has no default, so readFileToString(realPath) passes null unless it is set, and commons-io
	 * then uses the platform default charset.
	 */
	private String encoding;

	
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

	@Override
	public File createFile(String realPath) throws Exception {
		return FileUitls.createFile(realPath);
	}

	@Override
	public void deleteFile(String realPath) {
		FileUitls.deleteFile(realPath);
	}

	@Override
	public String getRealPath(String reativePath) {
		// Plain concatenation: root must end with a separator or reativePath must start with one.
		return FileUitls.getRealPath(root + reativePath);
	}

	@Override
	public void updateFile(String realPath) {

	}

	@Override
	public InputStream readFile(String realPath) throws FileNotFoundException {
		File file = new File(realPath);
		return new FileInputStream(file);
	}

	@Override
	public String readFileToString(String realPath) throws Exception {
		return readFileToString(realPath, encoding);
	}

	@Override
	public String readFileToString(String realPath, String ecoding)
			throws Exception {
		File file = new File(realPath);
		return FileUtils.readFileToString(file, ecoding);
	}

	@Override
	public String getWebPath(String reativePath) {
		// Example: root "/app/WEB-INF/" and "/x.txt" give "/app/x.txt"; the WEB-INF/ segment is
		// dropped and exactly one slash joins the parts.
		return StringUtils.removeEnd(root.replace("WEB-INF/", ""), "/") + "/"
				+StringUtils.removeStart(reativePath, "/");
	}

	@Override
	public String getSysoptRealPath(String reativePath) {
		return FileUitls.getSysoptRealPath(reativePath);
	}

}
