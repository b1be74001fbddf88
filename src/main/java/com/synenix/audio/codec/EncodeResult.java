/*
 * Plain holder whose audio stays null until an encode call sets it.
 */
package com.synenix.audio.codec;

/**
 * Encoded audio of one encode call, set by the engine.
 */
public class EncodeResult {
	private byte[] audio = null;

	public byte[] getAudio() {
		return audio;
	}

	public void setAudio(byte[] audio) {
		this.audio = audio;
	}
}
