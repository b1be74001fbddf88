package com.synenix.sdk.proguard;

/**
 * Result of AudioCollector.start: NONE on success, STATE_FAILED when the recorder does not start.
 */
public enum RecordState {
	NONE,
	STATE_FAILED
}
