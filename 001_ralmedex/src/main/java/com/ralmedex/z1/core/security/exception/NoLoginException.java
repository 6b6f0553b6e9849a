/*
 * Unchecked exception with only the implicit no-argument constructor, so it carries no message or
 * cause.
 */
package com.ralmedex.z1.core.security.exception;

public class NoLoginException extends RuntimeException {

    private static final long serialVersionUID = 1L;

}
