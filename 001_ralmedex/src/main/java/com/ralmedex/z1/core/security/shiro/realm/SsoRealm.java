/*
 * BaseRealm bound to SSO tokens, which skip the password match.
 */
package com.ralmedex.z1.core.security.shiro.realm;

import com.ralmedex.z1.core.security.shiro.token.ZlUserToken;

public class SsoRealm extends BaseRealm {

    public SsoRealm() {
        this.validateType = ZlUserToken.ValidateType.ctSSO;
    }

}
