/*
 * Error codes an encoder call can report, with NONE for success.
 */
package com.synenix.audio.codec;

/**
 * Native return codes index values(), so NONE stays first and the order stays fixed.
 */
public enum CodecError {
	NONE,
	JNI_LOAD,
	PARAM_INVALID,
	ENCODER_HAS_START,
	ENCODER_NOT_START
}
