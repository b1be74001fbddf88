/*
 * Wraps one Android AudioRecord: start opens and starts it, read pulls PCM from it and stop
 * releases it, and record is null whenever none is open. A read before a successful start returns
 * ERROR_INVALID_OPERATION, and any failed start releases what it built and returns -1.
 */
package com.synenix.sdk.proguard;

import android.media.AudioFormat;
import android.media.AudioRecord;

import com.synenix.common.LeleLog;

/**
 * The microphone: 16 kHz, mono, 16-bit PCM from the audio source of a RecordConfig.
 */
public class AudioRecorder {
	private static LeleLog log = LeleLog.getLogger(AudioRecorder.class.getSimpleName());
	private static final int SAMPLE_RATE = 16000;
	/**
	 * 3200 bytes is 100 ms of 16 kHz 16-bit mono audio.
	 */
	private static final int MIN_READ_SIZE = 3200;

	private AudioRecord record = null;
	private int bufferSize = MIN_READ_SIZE;

	public static AudioRecorder create() {
		return new AudioRecorder();
	}

	/**
	 * Returns 0 once recording has started, non-zero when the device cannot start.
	 */
	public int start(RecordConfig config) {
		int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// The larger of the device minimum and 3200: a minimum of 1280 gives 3200, and so does a
		// negative error code from getMinBufferSize.
		bufferSize = Math.max(minSize, MIN_READ_SIZE);
		try {
			record = new AudioRecord(config.getAudioSource(), SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
			if (record.getState() != AudioRecord.STATE_INITIALIZED) {
				stop();
				return -1;
			}
			record.startRecording();
			if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				stop();
				return -1;
			}
		} catch (IllegalArgumentException | IllegalStateException e) {
			log.printError("record start failed:" + e);
			stop();
			return -1;
		}
		return 0;
	}

	public int read(byte[] buffer, int offset, int length) {
		if (record == null)
			return AudioRecord.ERROR_INVALID_OPERATION;
		return record.read(buffer, offset, length);
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public void stop() {
		if (record == null)
			return;
		// AudioRecord.stop throws on an uninitialised recorder, so in that case only release runs.
		if (record.getState() == AudioRecord.STATE_INITIALIZED) {
			record.stop();
		}
		record.release();
		record = null;
	}
}
