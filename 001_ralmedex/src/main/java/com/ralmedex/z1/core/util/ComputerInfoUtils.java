/*
 * Reads hardware identifiers from Linux sysfs and procfs files. It returns null when a file is
 * unreadable or gives nothing usable.
 */
package com.ralmedex.z1.core.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * 本机硬件信息（Linux 读 /sys 和 /proc，没有时返回 null）
 */
public class ComputerInfoUtils {

	/**
	 * 主板序列号
	 */
	public static String getMainBord() {
		// The board serial is tried first, then the product UUID; the first non-blank value wins.
		for (String path : new String[] { "/sys/class/dmi/id/board_serial", "/sys/class/dmi/id/product_uuid" }) {
			String value = readFirstLine(path);
			if (StringUtils.isNotBlank(value)) {
				return value.trim();
			}
		}
		return null;
	}

	/**
	 * cpu 标识：有序列号时取序列号，否则取厂商、family、model、stepping
	 */
	public static String getCpuId() {
		try {
			List<String> lines = FileUtils.readLines(new File("/proc/cpuinfo"), StandardCharsets.UTF_8);
			StringBuilder sig = new StringBuilder();
			for (String line : lines) {
				// Parsing stops at the first blank line, so only the block before it is read.
				if (line.trim().isEmpty()) {
					break;
				}
				String key = StringUtils.substringBefore(line, ":").trim();
				String value = StringUtils.substringAfter(line, ":").trim();
				// A Serial line ends the loop, and its value is returned as it is.
				if ("Serial".equals(key)) {
					return value;
				}
				if ("vendor_id".equals(key) || "cpu family".equals(key) || "model".equals(key)
						|| "stepping".equals(key) || "CPU implementer".equals(key) || "CPU part".equals(key)) {
					// Matching values are joined with dashes; for example GenuineIntel, 6, 85 and
					// 4 become GenuineIntel-6-85-4 once the trailing dash is cut below.
					sig.append(value).append('-');
				}
			}
			return sig.length() == 0 ? null : sig.substring(0, sig.length() - 1);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Returns the file's whole content, which the caller trims, or null when the file cannot be
	 * read.
	 */
	private static String readFirstLine(String path) {
		try {
			return FileUtils.readFileToString(new File(path), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}
}
