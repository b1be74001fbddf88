/*
 * Static factory that hands out a new BroadVoice32 fixed-point encoder, typed as an AudioEncoder,
 * on each call.
 */
package com.synenix.audio.codec;

public class EncoderFactory {
	public static AudioEncoder createBroadVoice32FixedPointEncoder() {
		return new BroadVoice32FixedPointEncoder();
	}
}
