/*
 * Wraps a native library that turns a packet of audio into spectral features, written into a
 * SpectResult the caller supplies.
 */
package com.synenix.audio.spect;

import com.synenix.common.Utils;

public class SpectProcessor {
	private static boolean jniLoadSuccess = false;
	private static final int FIRST_PACK = 0;
	private static final int INTERMEDIATE_PACK = 1;
	private static final int LAST_PACK = 2;
	private static final int JNI_OK = 0;
	static {
		jniLoadSuccess = Utils.LoadJniLibraryCatchException("spect");
	}
	
	private final static int JNI_FAILED = 1;
	
	public SpectProcessor() {
	}

	private static native int recogJni(byte[] audio, int packtype, SpectResult result);
	
	/**
	 * Returns -1 without touching result when the library failed to load, otherwise the native
	 * call's status.
	 */
	public int process(byte[] audio, int packtype, SpectResult result) {
		if (!jniLoadSuccess)
			return -1;
		
		return recogJni(audio, packtype, result);
	}
}
