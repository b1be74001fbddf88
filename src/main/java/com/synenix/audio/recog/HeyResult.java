/*
 * Holds a wake-up status and the raw word bytes, decoding them from GBK only when read.
 */
package com.synenix.audio.recog;

import com.synenix.common.Utils;

/**
 * Result of one wake-up pass, filled by the engine. The spotted word is held as GBK bytes.
 */
public class HeyResult {
	private int status;
	private byte[] result; // GBK编码

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * A result that was never set reads as an empty string, not null.
	 */
	public String getUtf8Result() {
		return Utils.getUtf8StringFromGbkArray(result);
	}

	public void setResult(byte[] result) {
		this.result = result;
	}
}
