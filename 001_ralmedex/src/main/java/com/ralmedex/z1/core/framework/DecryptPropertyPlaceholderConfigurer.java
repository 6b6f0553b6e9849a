/*
 * Spring placeholder configurer that decrypts the listed password property with AES while loading
 * it and supplies default bean names for the cacheManager and sessionDAO keys. convertProperty
 * handles values present in the loaded properties, and resolvePlaceholder handles placeholders
 * missing from them, so both paths give the same defaults.
 */
package com.ralmedex.z1.core.framework;

import com.google.common.collect.Lists;
import com.ralmedex.z1.core.util.AesUtils;

import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

public class DecryptPropertyPlaceholderConfigurer extends PropertyPlaceholderConfigurer {

	private static Logger log = LoggerFactory.getLogger(DecryptPropertyPlaceholderConfigurer.class);

	/**
	 * Shared by encryptString and decncryptString, so text encrypted here decrypts only with this
	 * same key.
	 */
	private static String key = "YOUR_16_BYTE_KEY";

	private List<String> jdbcPasswordKey = Lists.newArrayList("jdbc.password");
	private List<String> cacheManagerKey = Lists.newArrayList("cacheManager");
	private List<String> sessionDAOKey = Lists.newArrayList("sessionDAO");

	public static String encryptString(String plainText) throws Exception {
		return  AesUtils.aesEncode(key, plainText, AesUtils.CHARSETNAME).trim();
	}

	public static String decncryptString(String cipherText) throws Exception {
		return AesUtils.aesDecode(key, cipherText, AesUtils.CHARSETNAME).trim();
	}


	@Override
	protected String convertProperty(String propertyName, String propertyValue) {
		if (isEncryptPropertyVal(propertyName)) {
			String ret = null;
			try {
				// On any decryption failure the exception is logged and null is returned as the
				// property value.
				ret = decncryptString(propertyValue);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
			if (null == ret) {
				log.error("属性[" + propertyName + "]的密文错误!");
			}
			return ret;
		} else {
			// Only blank values are replaced; a non-blank cacheManager or sessionDAO value passes
			// through unchanged.
			if(StringUtils.isBlank(propertyValue) ){
				if(cacheManagerKey.contains(propertyName)){
					propertyValue =  "ehCacheObjectCacheManager";
				}else if(sessionDAOKey.contains(propertyName)){
					propertyValue = "ehcacheSessionDAO";
				}
			}
		}
		return propertyValue;
	}

	private boolean isEncryptPropertyVal(String propertyName) {

		return jdbcPasswordKey.contains(propertyName);
	}

	@Override
	protected String resolvePlaceholder(String placeholder, Properties props) {
		if(!props.containsKey(placeholder)){
			if(cacheManagerKey.contains(placeholder)){
				return  "ehCacheObjectCacheManager";
			}else if(sessionDAOKey.contains(placeholder)){
				return "ehcacheSessionDAO";
			}
		}

		// Any other missing key yields null from getProperty.
		return props.getProperty(placeholder);

	}
}
