/*
 * Supplies the current user's ID as an automatic system value for fields such as a creator or
 * modifier.
 */
package com.ralmedex.z1.core.common;

import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.security.entity.UserVo;

/**
 * 从当前人员获取对应的值
 */
public class CurrentUserSystemValuesGenerator implements SystemValuesGenerator {
    @Override
    public Object generateValue() {
        UserVo user = Context.getInstance().securityService.getCurrentUser();
        if (user != null) {
            return user.getId();
        }
        // When no user is logged in, the constant "ADMIN" is returned instead.
        return "ADMIN";
    }

}
