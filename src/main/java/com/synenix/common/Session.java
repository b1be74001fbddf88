/*
 * Mutable holder for a native handle, starting at 0 until setHandle changes it.
 */
package com.synenix.common;

/**
 * Native session handle; 0 means no session is open.
 */
public class Session {
	private long handle = 0;

	public long getHandle() {
		return handle;
	}

	public void setHandle(long handle) {
		this.handle = handle;
	}
}
