/*
 * Start and stop contract for a messaging server; both calls may throw.
 */
package com.ralmedex.z1.core.im;

public interface ImServer {
	public void start() throws Exception;
	public void stop()throws Exception;
}
