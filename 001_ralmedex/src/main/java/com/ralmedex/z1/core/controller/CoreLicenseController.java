/*
 * Handles GET on the license page. It puts the machine code, the message from a license check run
 * with a null argument, and the optional orgcode into request attributes, then renders the
 * core/license view.
 */
package com.ralmedex.z1.core.controller;

import com.ralmedex.z1.core.security.license.LicenseService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 授权页面：显示本机机器码和授权校验结果
 */
@Controller
@RequestMapping("/core/security/license")
public class CoreLicenseController {

	@RequestMapping(value = "/", method = RequestMethod.GET)
	public String license(@RequestParam(value = "orgcode", required = false) String orgcode,
			HttpServletRequest request) throws Exception {
		request.setAttribute("machineCode", LicenseService.getMachineCode());
		request.setAttribute("msg", LicenseService.checkLicense(null).getMsg());
		// Passed through unchanged; null when the parameter is absent.
		request.setAttribute("orgcode", orgcode);
		return "core/license";
	}
}
