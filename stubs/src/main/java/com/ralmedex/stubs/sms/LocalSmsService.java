/*
 * Keeps one pending code per phone and type in memory, so a resend overwrites the earlier one;
 * checkSmsCode accepts it only before expiry and removes it atomically, so two concurrent checks
 * with the right code cannot both succeed.
 */
package com.ralmedex.stubs.sms;

import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.sms.service.SmsService;
import com.ralmedex.z1.core.sms.vo.SendSmsResVo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the SMS provider (短信平台替身): makes a 6-digit code per phone and type that
 * expires after 5 minutes, "delivers" it by writing the message to the log and to the outbox
 * file, and checkSmsCode really compares and consumes it.
 */
@Service
public class LocalSmsService implements SmsService {

	public static final String DESC = "本机短信替身（写日志和发件箱文件）";

	public static final String HELP = "发件箱：系统临时目录下的 ralmedex-sms-outbox.txt";

	public static final File OUTBOX = new File(System.getProperty("java.io.tmpdir"), "ralmedex-sms-outbox.txt");

	private static final long EXPIRE_MILLIS = 5 * 60 * 1000L;

	private static final Logger log = LoggerFactory.getLogger(LocalSmsService.class);

	private final SecureRandom random = new SecureRandom();

	/** 手机号|类型 -> {验证码, 过期时间} */
	private final Map<String, Object[]> codes = new ConcurrentHashMap<String, Object[]>();

	@Override
	public SendSmsResVo sendSms(String phone, String smsType) throws IOException {
		SendSmsResVo res = new SendSmsResVo();
		if (StringUtils.isBlank(phone)) {
			res.setState(RetVo.retstate.ERROR);
			res.setMsg("手机号不能为空");
			return res;
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone + "|" + smsType, new Object[] { code, System.currentTimeMillis() + EXPIRE_MILLIS });
		String message = String.format("%tF %<tT %s [%s] 您的验证码是 %s，5 分钟内有效。%n", new Date(), phone, smsType, code);
		log.info("短信：{}", message.trim());
		FileUtils.writeStringToFile(OUTBOX, message, StandardCharsets.UTF_8, true);
		res.setState(RetVo.retstate.OK);
		res.setMsg("验证码已发送");
		return res;
	}

	@Override
	public RetVo checkSmsCode(String phone, String code, String smsType) {
		String key = phone + "|" + smsType;
		Object[] saved = codes.get(key);
		if (saved == null || (Long) saved[1] < System.currentTimeMillis() || !saved[0].equals(code)
				|| !codes.remove(key, saved)) {
			return RetVo.getNewInstance(RetVo.retstate.ERROR, "短信验证码错误或已失效", null);
		}
		return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
	}
}
