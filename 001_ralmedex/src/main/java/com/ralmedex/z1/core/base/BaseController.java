/*
 * Base for controllers. It supplies the default login validation type and a helper that stores
 * uploaded files. The helper saves every file part of a multipart request in a directory below the
 * application root, renames each to a fresh UUID while keeping its extension, and returns one
 * record per stored file.
 */
package com.ralmedex.z1.core.base;

import com.ralmedex.z1.core.security.shiro.token.ZlUserToken;
import com.ralmedex.z1.core.util.FileUitls;
import com.ralmedex.z1.core.util.UtilServiceImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * 控制器基类
 */
public class BaseController {

	/**
	 * 登录验证方式，默认 web 方式
	 */
	public ZlUserToken.ValidateType getValidateType() {
		// Subclasses override this to use another ZlUserToken validation type; this base always
		// answers web.
		return ZlUserToken.ValidateType.ctWEB;
	}

	/**
	 * 保存上传的文件到 根路径/目录 下，文件名改为 uuid
	 * @param rootRelPath 相对应用的根路径
	 * @param catlog 目录
	 */
	protected List<UploadFileVo> commonsUploadEx(String rootRelPath, String catlog, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		List<UploadFileVo> ret = new ArrayList<UploadFileVo>();
		// A request that is not multipart yields an empty list rather than an error, and no
		// directory is created.
		if (!(request instanceof MultipartHttpServletRequest)) {
			return ret;
		}
		File dir = new File(FileUitls.getRealPath(rootRelPath + catlog));
		dir.mkdirs();
		MultipartHttpServletRequest multiRequest = (MultipartHttpServletRequest) request;
		Iterator<String> iterator = multiRequest.getFileNames();
		while (iterator.hasNext()) {
			// One field name can carry several files, so every part under every name is stored.
			for (MultipartFile multiFile : multiRequest.getFiles(iterator.next())) {
				String ext = FilenameUtils.getExtension(multiFile.getOriginalFilename());
				// Example: "scan.PDF" becomes "<uuid>.PDF". A name without an extension, such as
				// "README", gets just the UUID with no trailing dot.
				String newName = UtilServiceImpl.getUUID() + (ext.isEmpty() ? "" : "." + ext);
				File target = new File(dir, newName);
				multiFile.transferTo(target);
				// The relative path starts at catlog, without rootRelPath. The absolute path comes
				// from the file actually written.
				ret.add(new UploadFileVo(multiFile.getOriginalFilename(), catlog + FileUitls.SEPARATOR + newName,
						target.getAbsolutePath()));
			}
		}
		return ret;
	}
}
