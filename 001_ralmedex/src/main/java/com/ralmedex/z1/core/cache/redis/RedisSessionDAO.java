/*
 * Persists Shiro sessions in Redis under prefixed keys, with CachingSessionDAO keeping its local
 * cache in front. Creation generates and assigns an ID, then writes through the shared save
 * routine, which update also uses. Reads fetch the key back and delete removes it. The template
 * exists only after setConnectionFactory has run, so every operation depends on that setter being
 * called first.
 */
package com.ralmedex.z1.core.cache.redis;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.shiro.session.Session;
import org.apache.shiro.session.UnknownSessionException;
import org.apache.shiro.session.mgt.ValidatingSession;
import org.apache.shiro.session.mgt.eis.CachingSessionDAO;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.JdkSerializationRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

/**
 * 把 Shiro 会话存到 Redis（键为 shiro:session:会话ID，值为 JDK 序列化的会话，过期时间同会话超时）。
 * 在 XML 中设置 connectionFactory；sessionDAO 属性指向本 bean 时启用。
 * 本机另有一份会话缓存（Shiro 的 cacheManager），会话中对象的就地修改（如切换角色）在本机即生效，下次 update 时写入 Redis。
 */
public class RedisSessionDAO extends CachingSessionDAO {

	private static final String KEY_PREFIX = "shiro:session:";

	private RedisTemplate<String, Object> redisTemplate;

	public void setConnectionFactory(RedisConnectionFactory connectionFactory) {
		RedisTemplate<String, Object> template = new RedisTemplate<String, Object>();
		template.setConnectionFactory(connectionFactory);
		template.setKeySerializer(new StringRedisSerializer());
		// Values are deserialized with this class's class loader, so session contents must be
		// classes visible to it.
		template.setValueSerializer(new JdkSerializationRedisSerializer(getClass().getClassLoader()));
		// The template is built by hand, not as a Spring bean, so initialization must be triggered
		// here before any operation.
		template.afterPropertiesSet();
		this.redisTemplate = template;
	}

	@Override
	protected Serializable doCreate(Session session) {
		// The ID is assigned before save, because save builds the key from session.getId() and
		// rejects a null ID.
		Serializable sessionId = generateSessionId(session);
		assignSessionId(session, sessionId);
		save(session);
		return sessionId;
	}

	@Override
	protected Session doReadSession(Serializable sessionId) {
		// A null ID returns null without a Redis call; a missing or expired key also yields null.
		if (sessionId == null) {
			return null;
		}
		return (Session) redisTemplate.opsForValue().get(KEY_PREFIX + sessionId);
	}

	@Override
	protected void doUpdate(Session session) {
		// 已失效的会话随后由 delete 删除，这里不再写入
		if (session instanceof ValidatingSession && !((ValidatingSession) session).isValid()) {
			return;
		}
		save(session);
	}

	@Override
	protected void doDelete(Session session) {
		// Sessions without an ID are skipped silently, unlike save, which throws.
		if (session != null && session.getId() != null) {
			redisTemplate.delete(KEY_PREFIX + session.getId());
		}
	}

	@Override
	public Collection<Session> getActiveSessions() {
		// Collects every key with the prefix in one KEYS call.
		Set<String> keys = redisTemplate.keys(KEY_PREFIX + "*");
		if (keys == null || keys.isEmpty()) {
			return Collections.emptySet();
		}
		List<Session> sessions = new ArrayList<Session>(keys.size());
		// multiGet returns values in key order, with null for keys that expired between the two
		// calls; those gaps are dropped.
		for (Object value : redisTemplate.opsForValue().multiGet(keys)) {
			if (value != null) {
				sessions.add((Session) value);
			}
		}
		return sessions;
	}

	private void save(Session session) {
		if (session == null || session.getId() == null) {
			throw new UnknownSessionException("会话或会话ID为空");
		}
		String key = KEY_PREFIX + session.getId();
		long timeout = session.getTimeout();
		// A timeout of 0 becomes 1 ms, since Redis refuses a zero expiry. A negative timeout,
		// which Shiro uses for a session that never expires, stores the key with no expiry.
		// Example: a 30-minute session gets a TTL of 1,800,000 ms.
		if (timeout >= 0) {
			redisTemplate.opsForValue().set(key, session, Math.max(timeout, 1), TimeUnit.MILLISECONDS);
		} else {
			redisTemplate.opsForValue().set(key, session);
		}
	}
}
