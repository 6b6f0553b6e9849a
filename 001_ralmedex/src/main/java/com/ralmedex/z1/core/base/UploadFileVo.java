/*
 * Records an uploaded file's original client-side name, the name it was given on the server and,
 * optionally, the name it is saved under.
 */
package com.ralmedex.z1.core.base;

import java.io.Serializable;

public class UploadFileVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String oldFileName;//旧的文件名

	private String newFileName;//服务器上文件名

	/**
	 * Because the field is transient, Java serialization skips it and it reads back as null after
	 * deserialization.
	 */
	private transient String saveFileName;//将文件名保存在服务器的上的名字

	// 构造
	public UploadFileVo(String oldFileName, String newFileName) {
		this.oldFileName = oldFileName;
		this.newFileName = newFileName;
	}

	/**
	 * The saveFullPath argument is stored into saveFileName.
	 */
	public UploadFileVo(String oldFileName, String newFileName,
			String saveFullPath) {
		this.oldFileName = oldFileName;
		this.newFileName = newFileName;
		this.saveFileName = saveFullPath;
	}

	public String getOldFileName() {
		return oldFileName;
	}

	public void setOldFileName(String oldFileName) {
		this.oldFileName = oldFileName;
	}

	public String getNewFileName() {
		return newFileName;
	}

	public void setNewFileName(String newFileName) {
		this.newFileName = newFileName;
	}

	public String getSaveFileName() {
		return saveFileName;
	}

	public void setSaveFileName(String saveFileName) {
		this.saveFileName = saveFileName;
	}

}
