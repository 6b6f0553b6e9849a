/*
 * Encodes text as a square QR code image and writes it to a stream in the requested image format.
 */
package com.ralmedex.z1.core.util;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码工具
 */
public class QrCodeUtil {

	/**
	 * 生成二维码图片写到输出流
	 * @param format 图片格式，如 png
	 */
	public static void createQrCode(OutputStream out, String content, int size, String format)
			throws WriterException, IOException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// Setting UTF-8 lets non-Latin text be encoded; without it zxing uses ISO-8859-1.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// The size is used for both width and height in pixels, and the quiet-zone margin is drawn
		// inside that area.
		BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
		MatrixToImageWriter.writeToStream(matrix, format, out);
	}
}
