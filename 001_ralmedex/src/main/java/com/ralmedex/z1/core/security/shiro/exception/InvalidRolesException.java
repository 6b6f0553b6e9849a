/*
 * Signals invalid roles as a Shiro AuthenticationException, so it can be thrown wherever
 * authentication failures are expected. Each constructor only forwards its message and cause to
 * the superclass.
 */
package com.ralmedex.z1.core.security.shiro.exception;

import org.apache.shiro.authc.AuthenticationException;

/**
 * 角色无效 异常
 * 
 */
public class InvalidRolesException extends AuthenticationException {
	private static final long serialVersionUID = 1L;

	public InvalidRolesException() {
		super();
	}

	public InvalidRolesException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidRolesException(String message) {
		super(message);
	}

	public InvalidRolesException(Throwable cause) {
		super(cause);
	}
}
