/*
 * Holds the audio source id, which is the standard microphone source until setAudioSource changes
 * it.
 */
package com.synenix.sdk.proguard;

import android.media.MediaRecorder;

/**
 * Microphone mode set through setMicMode; AudioRecorder uses it as the audio source.
 */
public class RecordConfig {
	private int audioSource = MediaRecorder.AudioSource.MIC;

	public void setAudioSource(int audioSource) {
		this.audioSource = audioSource;
	}

	public int getAudioSource() {
		return audioSource;
	}
}
