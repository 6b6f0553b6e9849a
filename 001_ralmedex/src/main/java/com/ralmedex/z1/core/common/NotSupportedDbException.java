/*
 * Checked exception that carries only a message supplied by the caller.
 */
package com.ralmedex.z1.core.common;

/**
 * 数据库异常
 */
public class NotSupportedDbException extends Exception {

    private static final long serialVersionUID = 1L;

    public NotSupportedDbException(String message) {
        super(message);
    }

}
