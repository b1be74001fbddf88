/*
 * Carries one recognition result: a status of idle, intermediate or final, the text as GBK bytes,
 * a confidence and a gender value, all filled through setters.
 */
package com.synenix.audio.recog;

import com.synenix.common.Utils;

public class VoySwiftResult {
	private int status;
	public static final int STATUS_IDLE = 0;
	public static final int STATUS_INTERMEDIATE = 1;
	public static final int STATUS_FINAL = 2;
	private byte[] result; // GBK编码
	private float confidence;
	private int gender;
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public boolean isFinal() {
		if (status == STATUS_FINAL)
			return true;
		else
			return false;
	}
	
	/**
	 * Reads result.length directly, so setResult must have been called with a non-null array
	 * first; an empty array counts as invalid.
	 */
	public boolean isValid() {
		if (result.length > 0)
			return true;
		else 
			return false;
	}
	
	public byte[] getGbkArrayResult() {
		return result;
	}
	
	public String getUtf8Result() {
		return Utils.getUtf8StringFromGbkArray(result);
	}
	
	public void setResult(byte[] result) {
		this.result = result;
	}
	
	public float getConfidence() {
		return confidence;
	}
	
	public void setConfidence(float confidence) {
		this.confidence = confidence;
	}
	
	public int getGender() {
		return gender;
	}
	
	public void setGender(int gender) {
		this.gender = gender;
	}
}
