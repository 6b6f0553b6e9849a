/*
 * Serves four WeChat OAuth paths from three in-memory maps whose entries hold appid, user and
 * expiry; a code is removed on its first exchange whether or not it proves valid, and openid is
 * derived from appid and user, so it stays the same across logins.
 */
package com.ralmedex.stubs.wechat;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the WeChat open platform (微信开放平台替身) used by QR login: a local HTTP server on
 * 127.0.0.1 at wechat.standin.port (ralmedex.properties), started with the root context. The user
 * "scans" at once: /connect/qrconnect redirects to redirect_uri with a new code and the state
 * (parameter user names the WeChat user, default wxuser). /sns/oauth2/access_token takes a code once
 * (10 minutes); access tokens last 2 hours, then /sns/userinfo answers errcode 42001;
 * /sns/oauth2/refresh_token gives a new access token for a refresh token (30 days).
 */
@Component
public class LocalWechatServer implements InitializingBean, DisposableBean {

	private static final Logger log = LoggerFactory.getLogger(LocalWechatServer.class);

	@Value("${wechat.standin.port}")
	private int port;

	private HttpServer server;

	/** code / access_token / refresh_token -> {appid, 用户, 过期时间} */
	private final Map<String, Object[]> codes = new ConcurrentHashMap<>(), accessTokens = new ConcurrentHashMap<>(),
			refreshTokens = new ConcurrentHashMap<>();

	@Override
	public void afterPropertiesSet() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		log.info("微信开放平台替身：http://127.0.0.1:{}", server.getAddress().getPort());
	}

	@Override
	public void destroy() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		for (String p : query == null ? new String[0] : query.split("&")) {
			int i = p.indexOf('=');
			if (i > 0) {
				q.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
			}
		}
		String appid = q.get("appid");
		Object reply;
		Object[] e;
		switch (ex.getRequestURI().getPath()) {
		case "/connect/qrconnect":
			String code = newKey(codes, appid, q.getOrDefault("user", "wxuser"), 600);
			String uri = q.get("redirect_uri");
			ex.getResponseHeaders().set("Location", uri + (uri.contains("?") ? "&" : "?") + "code=" + code + "&state="
					+ URLEncoder.encode(q.getOrDefault("state", ""), "UTF-8"));
			ex.sendResponseHeaders(302, -1);
			ex.close();
			return;
		case "/sns/oauth2/access_token":
			// The secret and grant_type parameters of a real WeChat token request are never read
			// here, so any secret passes; only the code and the appid are checked.
			e = codes.remove(String.valueOf(q.get("code")));
			reply = !valid(e, appid) ? error(40029, "invalid code") : tokens(e, newKey(refreshTokens, appid, e[1], 30 * 86400));
			break;
		case "/sns/oauth2/refresh_token":
			e = refreshTokens.get(String.valueOf(q.get("refresh_token")));
			reply = e == null || !Objects.equals(e[0], appid) ? error(40030, "invalid refresh_token")
					: !valid(e, appid) ? error(42002, "refresh_token expired") : tokens(e, q.get("refresh_token"));
			break;
		case "/sns/userinfo":
			e = accessTokens.get(String.valueOf(q.get("access_token")));
			reply = e == null ? error(40001, "invalid credential, access_token is invalid or not latest")
					: !valid(e, e[0]) ? error(42001, "access_token expired")
					: !user(e).get("openid").equals(q.get("openid")) ? error(40003, "invalid openid") : userinfo(e);
			break;
		default:
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] body = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static String newKey(Map<String, Object[]> keys, Object appid, Object user, long seconds) {
		String key = UUID.randomUUID().toString().replace("-", "");
		keys.put(key, new Object[] { appid, user, System.currentTimeMillis() + seconds * 1000 });
		return key;
	}

	private static boolean valid(Object[] e, Object appid) {
		return e != null && Objects.equals(e[0], appid) && (Long) e[2] > System.currentTimeMillis();
	}

	/** openid 按 appid 和用户，unionid 按用户 */
	private static Map<String, Object> user(Object[] e) {
		Map<String, Object> m = new HashMap<>();
		m.put("openid", "o" + DigestUtils.md5Hex(e[0] + "|" + e[1]));
		m.put("unionid", "u" + DigestUtils.md5Hex(String.valueOf(e[1])));
		return m;
	}

	private Map<String, Object> tokens(Object[] e, String refreshToken) {
		Map<String, Object> m = user(e);
		m.put("access_token", newKey(accessTokens, e[0], e[1], 7200));
		m.put("expires_in", 7200);
		m.put("refresh_token", refreshToken);
		m.put("scope", "snsapi_login");
		return m;
	}

	/**
	 * The nickname is just the user parameter, and sex, location and headimgurl are fixed blanks,
	 * unlike WeChat, which returns the account's own profile.
	 */
	private static Map<String, Object> userinfo(Object[] e) {
		Map<String, Object> m = user(e);
		m.put("nickname", e[1]);
		m.put("sex", 0);
		m.put("language", "zh_CN");
		m.put("province", "");
		m.put("city", "");
		m.put("country", "");
		m.put("headimgurl", "");
		m.put("privilege", new ArrayList<>());
		return m;
	}

	private static Map<String, Object> error(int errcode, String errmsg) {
		Map<String, Object> m = new HashMap<>();
		m.put("errcode", errcode);
		m.put("errmsg", errmsg);
		return m;
	}
}
