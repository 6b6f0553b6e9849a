/*
 * Issues four-character image verification codes under a key chosen by the caller, and checks
 * answers against them. Codes and their expiry times live in a static concurrent map shared by all
 * callers. outputImage must run for a key before checkValidCode can succeed, and each new image
 * for the same key replaces the previous code.
 */
package com.ralmedex.z1.core.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * 图片验证码：按 vcodekey 保存验证码，5 分钟有效
 */
public class VerifyCodeUtil {

	private static final String CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";

	/**
	 * Five minutes: 5 × 60 × 1000 = 300000 ms.
	 */
	private static final long EXPIRE_MILLIS = 5 * 60 * 1000L;

	private static final SecureRandom random = new SecureRandom();

	/** vcodekey -> {验证码, 过期时间} */
	private static final Map<String, Object[]> codes = new ConcurrentHashMap<String, Object[]>();

	/**
	 * 为 vcodekey 生成新的 4 位验证码，并把图片写到输出流
	 */
	public static void outputImage(String vcodekey, OutputStream out) throws IOException {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			code.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		// Each new image purges the expired entries for every key, so the map holds only codes
		// issued in the last five minutes.
		codes.values().removeIf(v -> (Long) v[1] < System.currentTimeMillis());
		// Slot 0 holds the code and slot 1 the expiry time in epoch milliseconds.
		codes.put(vcodekey, new Object[] { code.toString(), System.currentTimeMillis() + EXPIRE_MILLIS });
		BufferedImage image = new BufferedImage(100, 36, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 100, 36);
		// Eight random lines, with each color channel below 200, add noise behind the text.
		for (int i = 0; i < 8; i++) {
			g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
			g.drawLine(random.nextInt(100), random.nextInt(36), random.nextInt(100), random.nextInt(36));
		}
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
		for (int i = 0; i < code.length(); i++) {
			// Characters use darker colors, with each channel below 120, so they stand out from
			// the noise lines.
			g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
			// Each character moves 22 px to the right from x = 8, giving positions 8, 30, 52 and
			// 74 within the 100 px width.
			g.drawString(String.valueOf(code.charAt(i)), 8 + i * 22, 27);
		}
		g.dispose();
		ImageIO.write(image, "png", out);
	}

	/**
	 * 校验验证码（不分大小写）
	 * @param remove 是否校验后作废
	 */
	public static boolean checkValidCode(String vcodekey, String code, boolean remove) {
		if (vcodekey == null || code == null) {
			return false;
		}
		// When remove is true the code is used up even if the answer is wrong, so a failed check
		// needs a new image.
		Object[] saved = remove ? codes.remove(vcodekey) : codes.get(vcodekey);
		// An entry past its expiry fails even if it has not been purged yet. The answer is trimmed
		// and compared without regard to case.
		return saved != null && (Long) saved[1] > System.currentTimeMillis()
				&& ((String) saved[0]).equalsIgnoreCase(code.trim());
	}
}
