/*
 * Carries the fields of a certificate record keyed by a machine code, as a serializable bean that
 * toString renders as JSON through fastjson. The id and name start from fixed field defaults. The
 * no-argument and three-argument constructors keep those defaults, while the five-argument
 * constructor replaces them. content and the exceptMac flag are only set through setters.
 */
package com.ralmedex.z1.core.security.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.ValueFilter;

import java.io.Serializable;

public class License implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 授权证书id
	 */
	private String licenseId = "http://www.vendor.example";

	/**
	 * 授权证书名称
	 */
	private String licenseName = "VendorAuthorizeCertificate";

	/**
	 * 本机机器码
	 */
	private String machineCode;

	/**
	 * 授权证书类型
	 */
	private String licenseType;

	/**
	 * 证书到期时间
	 */
	private String licenseExpireTime;

	private String content;

	private boolean isExceptMac;

	public License() {
		super();
	}

	/**
	 * Leaves licenseId and licenseName at their field defaults; content stays null and isExceptMac
	 * stays false.
	 */
	public License(String machineCode, String licenseType, String licenseExpireTime) {
		super();
		this.machineCode = machineCode;
		this.licenseType = licenseType;
		this.licenseExpireTime = licenseExpireTime;
	}

	/**
	 * Overwrites both defaults, so passing null here leaves licenseId or licenseName null.
	 */
	public License(String licenseId, String licenseName, String machineCode, String licenseType,
			String licenseExpireTime) {
		super();
		this.licenseId = licenseId;
		this.licenseName = licenseName;
		this.machineCode = machineCode;
		this.licenseType = licenseType;
		this.licenseExpireTime = licenseExpireTime;
	}

	public String getLicenseId() {
		return licenseId;
	}

	public void setLicenseId(String licenseId) {
		this.licenseId = licenseId;
	}

	public String getLicenseName() {
		return licenseName;
	}

	public void setLicenseName(String licenseName) {
		this.licenseName = licenseName;
	}

	public String getMachineCode() {
		return machineCode;
	}

	public void setMachineCode(String machineCode) {
		this.machineCode = machineCode;
	}

	public String getLicenseType() {
		return licenseType;
	}

	public void setLicenseType(String licenseType) {
		this.licenseType = licenseType;
	}

	public String getLicenseExpireTime() {
		return licenseExpireTime;
	}

	public void setLicenseExpireTime(String licenseExpireTime) {
		this.licenseExpireTime = licenseExpireTime;
	}

	/**
	 * Serializes through the getters with a filter that turns every null value into "", so an
	 * unset content appears as "content":"" rather than being left out. Circular-reference
	 * detection is off, so repeated objects are written in full instead of as references.
	 */
	@Override
	public String toString() {
		ValueFilter filter = new ValueFilter() {
			@Override
			public Object process(Object obj, String key, Object value) {
				return (null == value ? "" : value);
			}
		};
		SerializerFeature[] serializerFeature = { SerializerFeature.DisableCircularReferenceDetect,
				SerializerFeature.WriteMapNullValue, SerializerFeature.WriteDateUseDateFormat };
		return JSON.toJSONString(this, filter, serializerFeature);
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Defaults to false when never set.
	 */
	public boolean isExceptMac() {
		return isExceptMac;
	}

	public void setExceptMac(boolean isExceptMac) {
		this.isExceptMac = isExceptMac;
	}

}
