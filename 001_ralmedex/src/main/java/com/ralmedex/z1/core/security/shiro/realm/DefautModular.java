/*
 * Authenticator that picks one realm per login by matching the token's validate type against each
 * configured BaseRealm, then authenticates against that realm alone. definedRealms must be set
 * before authentication; assertRealmsConfigured rejects a null or empty map.
 */
package com.ralmedex.z1.core.security.shiro.realm;

import com.ralmedex.z1.core.security.shiro.token.ZlUserToken;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.shiro.ShiroException;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.pam.ModularRealmAuthenticator;
import org.apache.shiro.realm.Realm;

public class DefautModular extends ModularRealmAuthenticator{

	private Map<String,Object> definedRealms;
	
	
	@Override
	protected AuthenticationInfo doMultiRealmAuthentication(
			Collection<Realm> realms, AuthenticationToken token) {
		return super.doMultiRealmAuthentication(realms, token);
	}
	
	protected AuthenticationInfo doSingleRealmAuthentication(Realm realm, AuthenticationToken token) {
		// An unsupported token is rejected with ShiroException outside the try, so it is not
		// rewrapped.
		if (!realm.supports(token)) 
		{
			throw new ShiroException("token错误!");
		}
        AuthenticationInfo info = null;
        try{
        	info = realm.getAuthenticationInfo(token);
        	if (info == null) {
        		throw new AuthenticationException("token不存在!");
        	}
        	return info;
        }catch(Exception e)
        {
        	// Every failure, including the null-info case above, becomes a plain
        	// AuthenticationException carrying only the message. The subclass and the cause are
        	// lost.
        	throw new AuthenticationException(e.getMessage());
        }
	}

	@Override
	protected AuthenticationInfo doAuthenticate(AuthenticationToken authenticationToken) throws AuthenticationException {
		Realm realm = null;
		ZlUserToken token = (ZlUserToken) authenticationToken;
		// 取Realm,对Realm循环，找到一个跟当前token能够匹配的realm
		for (Object r : definedRealms.values()) {
			// Every map value must be a BaseRealm. The first whose validate type equals the
			// token's wins, so with duplicates the map's iteration order decides.
			if (((BaseRealm) r).getValidateType().equals(token.getValidateType())) {
				realm = (Realm) r;
				break;
			}
		}
		if (realm == null) {
			throw new AuthenticationException("没有相应的登录处理类!");
		}
		return doSingleRealmAuthentication(realm, authenticationToken);
	}
	
	@Override
	protected void assertRealmsConfigured() throws IllegalStateException {
		// Assigns the field from its own getter, so this only validates the map set through
		// setDefinedRealms.
		definedRealms = getDefinedRealms();
        if (MapUtils.isEmpty(definedRealms)) {
            throw new AuthenticationException("没有相应的登录处理类!");
        }
    }
	
	public Map<String, Object> getDefinedRealms() {
		return definedRealms;
	}

	public void setDefinedRealms(Map<String, Object> definedRealms) {
		this.definedRealms = definedRealms;
	}
}
