/*
 * Prepares an HTTP response for an .xls download and returns its output stream, for the caller to
 * write the workbook into.
 */
package com.ralmedex.z1.core.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;

public class ExeclUtils {
	protected OutputStream getExcelOS(String outputFileTitle, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String currentDateStr = sdf.format(new Date());
		outputFileTitle = outputFileTitle + "_" + currentDateStr + ".xls";
		// The name becomes title_yyyyMMdd.xls and is then encoded per browser: Firefox gets a
		// UTF-8 Base64 encoded-word, and others get a URL-encoded name, where spaces become "+". A
		// request without a User-Agent header fails here.
		String userAgent = request.getHeader("User-Agent");
		String firefoxAgent = "Firefox";
		if (userAgent.contains(firefoxAgent)) {
			outputFileTitle = "=?UTF-8?B?" + Base64.encodeBase64String(outputFileTitle.getBytes("UTF-8"))
					+ "?=";
		} else {
			outputFileTitle = URLEncoder.encode(outputFileTitle, "UTF-8");
		}
		response.setHeader("Content-Disposition", "attachment; filename=" + outputFileTitle);
		response.setContentType("application/vnd.ms-excel");
		return response.getOutputStream();
	}
}
