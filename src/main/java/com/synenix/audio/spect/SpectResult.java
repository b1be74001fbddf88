/*
 * Holds the spectral features for one packet, filled by SpectProcessor's native call or by
 * VadEnhancer. The feature array is frameNumbers rows of featureNumbers values laid out frame
 * after frame, and a pitch list sits alongside with its own frame count.
 */
package com.synenix.audio.spect;

public class SpectResult {
	private float[] feature = null;
	private int frameNumbers;
	private int featureNumbers;
	private float[] gdPitchList = null;
	private int gdParamFrameNumbers;
	
	public float[] getFeature() {
		return feature;
	}
	
	public void setFeature(float[] feature) {
		this.feature = feature;
	}
	
	public int getFrameNumbers() {
		return frameNumbers;
	}
	
	public void setFrameNumbers(int num) {
		frameNumbers = num;
	}
	
	public int getFeatureNumbers() {
		return featureNumbers;
	}
	
	public void setFeatureNumbers(int num) {
		featureNumbers = num;
	}
	
	/**
	 * Valid means a non-null, non-empty feature array; the counts are not checked.
	 */
	public boolean isValid() {
		if (feature != null && feature.length > 0)
			return true;
		else
			return false;
	}

	public float[] getGdPitchList() {
		return gdPitchList;
	}

	public void setGdPitchList(float[] gdPitchList) {
		this.gdPitchList = gdPitchList;
	}

	public int getGdParamFrameNumbers() {
		return gdParamFrameNumbers;
	}

	public void setGdParamFrameNumbers(int gdParamFrameNumbers) {
		this.gdParamFrameNumbers = gdParamFrameNumbers;
	}
}
