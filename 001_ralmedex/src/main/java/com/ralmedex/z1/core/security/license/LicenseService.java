/*
 * Checks a license file against the current machine. getlicense reads the license and the public
 * key from the class path folder, decrypts the license, verifies a trailing MD5 signature and
 * parses the rest as JSON into the static license field. checkLicense calls getlicense, then
 * compares machine codes and checks the license type and expiry time. checkLicenseContent reuses
 * the cached license to test a content string. The machine codes and the license stay cached in
 * static fields shared by all callers until reset clears them.
 */
package com.ralmedex.z1.core.security.license;

import com.alibaba.fastjson.JSON;
import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.security.entity.License;
import com.ralmedex.z1.core.util.CertificateUtils;
import com.ralmedex.z1.core.util.ComputerInfoUtils;
import com.ralmedex.z1.core.util.EncrptUtils;
import com.ralmedex.z1.core.util.FileUitls;
import com.ralmedex.z1.core.util.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.codec.Charsets;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务端验证license注册文件
 */
public class LicenseService {
	private static final Logger logger = LoggerFactory
			.getLogger(LicenseService.class);
	public static final String ZL_PUBLIC_CER="ralmedex.pubkey";
	public static final String ZL_LICENSE="license.lic";
	/**
	 * 签名长度
	 */
	private static final int SIGN_LENGTH=32;
	public static  Boolean bLicense=null;
	private static String globalMachineCode=null;//包含mac地址的机器码
	private static String globalMachineCodeExceptMac=null;
	private static License license = null;
	public static InputStream getLicenseInfo(){
		
		return null;
	}
	//用于过滤,检测是否合法：
	public static boolean checkLicenseB(){
		RetVo retVo = checkLicense(null);
		if (RetVo.retstate.OK == retVo.getState()){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 检查结果，
	 * @return
	 */
	public static RetVo checkLicense(String licpath) {
		String msg=null;
		try {
			//1、获取license文件内容
			RetVo vo = getlicense(licpath);
			if (vo.getState()== RetVo.retstate.ERROR){
				return vo;
			}
			//2、对机器码进行校验
			if (!getMachineCode().equals(license.getMachineCode()) && !license.isExceptMac()
					|| !globalMachineCode.equals(license.getMachineCode())){
				// Messages are stored Base64-encoded and decoded only for the reply. vo comes from
				// getlicense in the OK state, so it is switched to ERROR here.
				msg = "5o6I5p2D5aSx6LSl77ya5py65Zmo56CB5LiN5LiA6Ie0";
				vo.setMsg(EncrptUtils.decryptByBase64(msg));
				vo.setState(RetVo.retstate.ERROR);
				return vo;
			}
			// 2.1、永久授权不校验过期时间
			String licensePermanence = "1";
			// Returns vo still OK and skips the expiry check.
			if (null != license.getLicenseType() && licensePermanence.equals(license.getLicenseType())){
				msg = "bGljZW5zZeaOiOadg+mAmui/hw==";
				vo.setMsg(EncrptUtils.decryptByBase64(msg));
				return vo;
			}
			// 2.2、对license是否过期进行校验
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// A time not in this format throws ParseException, which the catch below turns into an
			// ERROR result.
			Date date = sdf.parse(license.getLicenseExpireTime());
			Date now = new Date();
			// An expiry time equal to now already counts as expired.
			if(date.getTime() <= now.getTime()){
				msg = "5o6I5p2D5aSx6LSl77yabGljZW5zZS5saWPmjojmnYPmlofku7blt7Lov4fmnJ8=";
				vo.setMsg(EncrptUtils.decryptByBase64(msg));
				vo.setState(RetVo.retstate.ERROR);
				return vo;
			}
			// 2.3、校验通过
			msg = "bGljZW5zZeaOiOadg+mAmui/hw==";
			vo.setMsg(EncrptUtils.decryptByBase64(msg) );
			return vo;
		}catch(Exception e){
			msg = "5o6I5p2D5aSx6LSl77ya5o6I5p2D6aqM6K+B5Y+R55Sf5byC5bi4";
			try {
				msg = EncrptUtils.decryptByBase64(msg);
			} catch (Exception e2) {
				logger.error("curlicense",e2);
			}
			return RetVo.getNewInstance(RetVo.retstate.ERROR,msg, null);
		}

	}

	/**
	 * 获取服务器Mac
	 * @return
	 * @throws Exception
	 */
	public static String getMac() throws Exception{
		try {
			String macAddr = null;
			// The first interface in enumeration order that is not loopback or virtual and has a
			// non-empty hardware address is used; the method returns null when none qualifies.
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			while (networkInterfaces.hasMoreElements())
			{
				NetworkInterface networkInterface = networkInterfaces.nextElement();
				if (networkInterface.isLoopback() || networkInterface.isVirtual()){
					continue;
				}
				byte[] mac = networkInterface.getHardwareAddress();
				if (null != mac && mac.length > 0) {
					String hexStr = StringUtils.bytesToHexStr(mac);
					// For example, if bytesToHexStr yields "001a2b3c4d5e", this gives
					// "00-1A-2B-3C-4D-5E" after upper-casing.
					macAddr = getSplitString(hexStr, "-", 2);//获取mac地址
					macAddr = macAddr.toUpperCase();
					return  macAddr;
				}
			}
			return null;
		} catch (Exception e) {
			String msg="6I635Y+W5pyN5Yqh5ZmoTWFj5Zyw5Z2A5byC5bi477ya";
			// The failure is rethrown as a plain Exception whose message is a decoded prefix plus
			// the cause's message; the cause itself is not attached.
			throw new Exception(EncrptUtils.decryptByBase64(msg)+e.getMessage());
		}
	}

	/**
	 * 按照每reachLen个字符进行分割后，再拼接
	 * @param str 字符串
	 * @param split 分割字符
	 * @param reachLen 多少个字符分割一次
	 * @return
	 */
	private static String getSplitString(String str,String split,int reachLen){
		// Trace with "abcdefg", "-" and 2: the loop builds "ab-cd-ef-g", splitting gives ab, cd,
		// ef and g, the short tail g is dropped, and cutting the trailing "-" leaves "ab-cd-ef".
		// Input shorter than reachLen leaves nothing to keep, and substring(0,-1) then throws
		// StringIndexOutOfBoundsException.
		int len = str.length();
		StringBuilder temp = new StringBuilder();
		for(int i=0;i<len;i++){
			if(i%reachLen==0 && i>0){
				temp.append(split);
			}
			temp.append(str.charAt(i));
		}
		String[] attrs = temp.toString().split(split);
		StringBuilder finalMachineCode = new StringBuilder();
		for(String attr : attrs){
			if(attr.length()==reachLen){
				finalMachineCode.append(attr).append(split);
			}
		}
		String result = finalMachineCode.toString().substring(0,finalMachineCode.toString().length()-1);
		return result;
	}
	/***
	 * 获取机器码
	 * @return
	 * @throws Exception
	 */
	public static synchronized String getMachineCode() throws Exception{
		// Synchronized, so the static codes are computed once. The cache test looks only at
		// globalMachineCodeExceptMac, which reset clears together with globalMachineCode.
		if(org.apache.commons.lang3.StringUtils.isNotBlank(globalMachineCodeExceptMac)){
			return globalMachineCodeExceptMac;
		}
		Set<String> result = new HashSet<String>();
		// getMac may return null, which the HashSet holds as an entry; a blank board id is left
		// out below.
		String mac = getMac();
		result.add(mac);//获取mac地址
		long start = System.currentTimeMillis();
		String mainBordId = ComputerInfoUtils.getMainBord();
		String cpuId = ComputerInfoUtils.getCpuId();	
		long end = System.currentTimeMillis();
		logger.debug("======cost = {}ms=======",(end-start));
		if(StringUtils.isNotBlank(mainBordId)){//主板硬件id不为空
			result.add(mainBordId);
		}
		result.add(cpuId);
		// The hash input is the set's toString, whose element order follows HashSet iteration, not
		// insertion order. The hash is then grouped into blocks of 4 characters.
		String code = EncrptUtils.md5CodeForLicense(result.toString());
		globalMachineCode = getSplitString(code,"-",4);
		
		result.remove(0);
		
		code = EncrptUtils.md5CodeForLicense(result.toString());
		// This second code is the one cached and returned; globalMachineCode keeps the first.
		globalMachineCodeExceptMac = getSplitString(code,"-",4);
		
		// Logs the raw ids together with globalMachineCode, but only when utilService reports that
		// the system is initialized.
		if(Context.getInstance().utilService.isSystemInit()){//日志记录
			StringBuilder msgBuilder = new StringBuilder();
			msgBuilder.append("Mac:").append(mac);
			msgBuilder.append(";");
			msgBuilder.append("mainBordId:").append(mainBordId);
			msgBuilder.append(";");
			msgBuilder.append("cpuId:").append(cpuId);
			msgBuilder.append(";");
			msgBuilder.append("machineCode:").append(globalMachineCode);
			Context.getInstance().logService.log(msgBuilder.toString(), "机器码信息", "License授权", (short) 1);//日志纪录
		}
		return globalMachineCodeExceptMac;
	}

	/**
	 * 重置所有
	 */
	public static synchronized void reset(){
		bLicense=null;
		globalMachineCode=null;
		globalMachineCodeExceptMac=null;
		license=null;
	}

	/**
	 * 校验license授权内容
	 * @param checkcontent
	 */
	public static RetVo checkLicenseContent(String checkcontent) throws Exception {
		if(org.apache.commons.lang3.StringUtils.isBlank(checkcontent)){
			String msg = "5qCh6aqM5YaF5a655LiN6IO95Li656m6";
			return RetVo.getNewInstance(RetVo.retstate.ERROR,EncrptUtils.decryptByBase64(msg), null);
		}
		// Loads the license from the default path only when none is cached yet.
		if(null == license){
			RetVo vo = getlicense(null);
			if (vo.getState()== RetVo.retstate.ERROR){
				return vo;
			}
		}
		String content = license.getContent();
		if(org.apache.commons.lang3.StringUtils.isBlank(content)){//license未包含授权内容，则不进行校验
			return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
		}
		// Case-insensitive substring test: content "REPORT,EXPORT" accepts "export" and also
		// "port".
		if(!content.toUpperCase().contains(checkcontent.toUpperCase())){
			String msg = "bGlj5o6I5p2D5YaF5a655LiN6YCa6L+H";
			return RetVo.getNewInstance(RetVo.retstate.ERROR, EncrptUtils.decryptByBase64(msg),null);
		}
		return RetVo.getNewInstance(RetVo.retstate.OK,null, null);
	}

	/**
	 * 	2.1、获取公钥文件与License文件路径
	 * @param licpath
	 * @return
	 * @throws Exception
	 */
	private static RetVo getlicense(String licpath) throws Exception {
		// Both files sit in FileUitls.getClassRealPath(); licpath overrides only the license
		// file's location.
		String cerFilePath = FileUitls.getClassRealPath() + ZL_PUBLIC_CER;
		if (org.apache.commons.lang3.StringUtils.isBlank(licpath)){
			licpath = FileUitls.getClassRealPath() + ZL_LICENSE;
		}
		File cerFile = new File(cerFilePath);
		File licenseFile = new File(licpath);
		String msg = "";
		if(!cerFile.exists() || cerFile.isDirectory()) {
			msg = "5o6I5p2D5aSx6LSl77yaemhlbGluZy5wdWJrZXnlhazpkqXor4HkuabkuI3lrZjlnKg=";
			return RetVo.getNewInstance(RetVo.retstate.ERROR, EncrptUtils.decryptByBase64(msg), null);
		}
		if(!licenseFile.exists() || licenseFile.isDirectory()){
			msg = "5o6I5p2D5aSx6LSl77yabGljZW5zZS5saWPmjojmnYPmlofku7bkuI3lrZjlnKg=";
			return RetVo.getNewInstance(RetVo.retstate.ERROR, EncrptUtils.decryptByBase64(msg), null);
		}
		//2.2、解密与MD5校验
		String encrptContent = FileUtils.readFileToString(licenseFile, Charsets.UTF_8);
		String decryptLicenseContent = CertificateUtils.decryptByPublicKey(encrptContent, cerFilePath);
		// The decrypted text ends with a 32-character signature; for example, 100 characters split
		// into 68 of body and 32 of signature. Text of 32 characters or fewer has no body and is
		// rejected.
		int index = decryptLicenseContent.length()-SIGN_LENGTH;
		if(index<=0){
			msg = "5o6I5p2D5aSx6LSl77yabGljZW5zZS5saWPmjojmnYPmlofku7blt7LmjZ/lnY8=";
			return RetVo.getNewInstance(RetVo.retstate.ERROR, EncrptUtils.decryptByBase64(msg), null);
		}
		String sign = decryptLicenseContent.substring(index);
		String licenseContent = decryptLicenseContent.substring(0, index);
		if(!sign.equals(EncrptUtils.md5CodeForLicense(licenseContent))){
			msg = "5o6I5p2D5aSx6LSl77ya562+5ZCN5LiN5LiA6Ie0";
			return RetVo.getNewInstance(RetVo.retstate.ERROR, EncrptUtils.decryptByBase64(msg), null);
		}
		// Overwrites the shared static license, so later checks read this one.
		license = JSON.parseObject(licenseContent,License.class);
		return RetVo.getNewInstance(RetVo.retstate.OK, msg, null);
	}
}
