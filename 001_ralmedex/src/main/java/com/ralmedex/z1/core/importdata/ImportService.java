/*
 * Contract for importing an uploaded Excel file and returning a RetVo result.
 */
package com.ralmedex.z1.core.importdata;

import com.ralmedex.z1.core.base.RetVo;

import org.springframework.web.multipart.MultipartFile;

public interface ImportService {
	 RetVo executeExcelin(MultipartFile excelfile)throws Exception;
}
