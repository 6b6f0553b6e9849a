/*
 * Supplies a new Date holding the moment of each call as a system value.
 */
package com.ralmedex.z1.core.common;

import java.util.Date;

/**
 * 获取当前时间获取对应的值
 */
public class DateTimeSystemValuesGenerator implements SystemValuesGenerator {

    @Override
    public Object generateValue() {
        return new Date();
    }

}
