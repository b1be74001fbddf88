/*
 * Plugs AudioEncoder's three hooks into static native methods from the "bvfixed" library, passing
 * arguments and return codes through unchanged. The static block replaces the field's initial true
 * with the load result. When loading fails, CanUse is false, so start, encode and stop all return
 * JNI_LOAD without touching native code.
 */
package com.synenix.audio.codec;

import com.synenix.common.Session;
import com.synenix.common.Utils;

public class BroadVoice32FixedPointEncoder extends AudioEncoder {
	protected static boolean jniLoadSuccess = true;
	/**
	 * Package-private, so only code in com.synenix.audio.codec can create this encoder.
	 */
	BroadVoice32FixedPointEncoder() { /* package scope */ }
	static {
		jniLoadSuccess = Utils.LoadJniLibraryCatchException("bvfixed");
	}
	@Override protected int startUseJni(EncodeParam param, Session session) {
		return startJni(param, session);
	}
	@Override protected int encodeUseJni(Session session, byte[] raw, EncodeResult result) {
		return encodeJni(session, raw, result);
	}
	@Override protected int stopUseJni(Session session) {
		return stopJni(session);
	}
	@Override protected boolean CanUse() {
		return jniLoadSuccess;
	}
    private native static int startJni(EncodeParam param, Session session); /* native call */
    private native static int encodeJni(Session session, byte[] raw, EncodeResult result); /* native call */
    private native static int stopJni(Session session); /* native call */
}
