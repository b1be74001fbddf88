/*
 * Holds the tunable thresholds passed to the native detector. Its setters are visible only inside
 * the package, so outside code changes them through updateByString, and toString writes the same
 * key=value list that updateByString reads.
 */
package com.synenix.audio.vad;

import com.synenix.common.Utils;

public class VadEnhancerParam {
	private float beam = 1000;
	private float threshold = 0.5f;
	private float minVoicePower = 8f;
	private float maxTailingSil = 0.2f;
	private float minVoice = 0.25f;
	
	public float getBeam() {
		return beam;
	}
	
	void setBeam(float beam) {
		this.beam = beam;
	}
	
	public float getMinVoicePower() {
		return minVoicePower;
	}
	
	void setMinVoicePower(float minVoicePower) {
		this.minVoicePower = minVoicePower;
	}
	
	public float getThreshold() {
		return threshold;
	}
	
	void setThreshold(float threshold) {
		this.threshold = threshold;
	}
	
	public float getMaxTailingSil() {
		return maxTailingSil;
	}
	
	void setMaxTailingSil(float maxTailingSil) {
		this.maxTailingSil = maxTailingSil;
	}
	
	public float getMinVoice() {
		return minVoice;
	}
	
	void setMinVoice(float minVoice) {
		this.minVoice = minVoice;
	}
	
	@Override
	public String toString()
	{
		String str = "";
		str = str + "beam" + "=" + beam + ",";
		str = str + "threshold" + "=" + threshold + ",";
		str = str + "minVoicePower" + "=" + minVoicePower + ",";
		str = str + "maxTailingSil" + "=" + maxTailingSil + ",";
		str = str + "minVoice" + "=" + minVoice;
		return str;
	}
	
	/**
	 * Splits on commas and then each entry on '='. Entries that do not give exactly two parts are
	 * skipped, keys are trimmed and matched ignoring case, and unknown keys are ignored. "Beam =
	 * 800, threshold=0.6, x" sets beam to 800 and threshold to 0.6. A value that cannot be parsed
	 * throws NumberFormatException, and the entries before it stay applied.
	 */
	public void updateByString(String content)
	{
		if (Utils.StringIsEmpty(content))
		{
			return;
		}
		
		String[] list = content.split(",");
		for (String var : list)
		{
			String[] onevar = var.split("=");
			if (2 != onevar.length)
			{
				continue;
			}
			
			String key = onevar[0].trim();
			String value = onevar[1].trim();
			if (key.equalsIgnoreCase("beam")) {
				setBeam(Float.parseFloat(value));
			}
			
			if (key.equalsIgnoreCase("threshold")) {
				setThreshold(Float.parseFloat(value));
			}
			
			if (key.equalsIgnoreCase("minVoicePower")) {
				setMinVoicePower(Float.parseFloat(value));
			}

			if (key.equalsIgnoreCase("maxTailingSil")) {
				setMaxTailingSil(Float.parseFloat(value));
			}
			
			if (key.equalsIgnoreCase("minVoice")) {
				setMinVoice(Float.parseFloat(value));
			}
		}
	}
}
