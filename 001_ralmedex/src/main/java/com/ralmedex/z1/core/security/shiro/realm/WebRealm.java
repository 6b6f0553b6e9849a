/*
 * BaseRealm bound to ctWEB tokens. DefautModular routes them here, and the override only
 * delegates, so username and password must both be non-blank.
 */
package com.ralmedex.z1.core.security.shiro.realm;

import com.ralmedex.z1.core.security.shiro.token.ZlUserToken;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;

public class WebRealm extends BaseRealm {


    public WebRealm() {
        this.validateType = ZlUserToken.ValidateType.ctWEB;
    }

    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken authcToken) throws AuthenticationException {
        return super.doGetAuthenticationInfo(authcToken);
    }
}
