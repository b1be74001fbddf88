/*
 * Mutable holder that the VAD engine writes its detected speech start and end frames into.
 */
package com.synenix.audio.vad;

/**
 * Start and end frame indexes found by the VAD engine; -1 means none was found.
 */
public class VadEnhancerResult {
	private int start = -1;
	private int end = -1;

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}
}
