/*
 * Holds the four tuning values handed to the native wake-word engine and can overwrite them from a
 * text setting.
 */
package com.synenix.audio.recog;

import com.synenix.common.Utils;

public class HeyParam {
    private float beam = 100;  //default 100
    private float threshold = 0.50f; //default 0.5
    private float lmWeight = 1.0f; //default 1.0
    private float wordPenalty = 1.0f;  //default 1.0
    
	public float getBeam() {
		return beam;
	}
	void setBeam(float beam) {
		this.beam = beam;
	}
	
	public float getLmWeight() {
		return lmWeight;
	}
	public float getWordPenalty() {
		return wordPenalty;
	}
	public float getThreshold() {
		return threshold;
	}
	void setLmWeight(float lmWeight) {
		this.lmWeight = lmWeight;
	}
	void setThreshold(float threshold) {
		this.threshold = threshold;
	}
	void setWordPenalty(float wordPenalty) {
		this.wordPenalty = wordPenalty;
	}

	@Override
	public String toString(){
		return "beam="+beam+",threshold="+threshold+",lmWeight="+lmWeight+",wordPenalty="+wordPenalty;
	}

	/**
	 * Parses comma-separated key=value pairs with trimmed, case-insensitive keys: "beam=80,
	 * Threshold=0.6" sets beam to 80 and threshold to 0.6 and leaves the rest unchanged. Entries
	 * that do not split on '=' into exactly two parts are skipped, as are unknown keys. A later
	 * repeat of a key wins. A non-numeric value throws NumberFormatException from
	 * Float.parseFloat, with earlier pairs already applied.
	 */
	public void updateByString(String params){
		if(Utils.StringIsEmpty(params)){
			return;
		}
		String[] split = params.split(",");
		for (String param : split) {
			String[] pair = param.split("=");
			if(pair.length!=2){
				continue;
			}
			String key = pair[0].trim();
			String value = pair[1].trim();
			if(key.equalsIgnoreCase("beam")){
				setBeam(Float.parseFloat(value));
			}
			if(key.equalsIgnoreCase("threshold")){
				setThreshold(Float.parseFloat(value));
			}
			if(key.equalsIgnoreCase("lmWeight")){
				setLmWeight(Float.parseFloat(value));
			}
			if(key.equalsIgnoreCase("wordPenalty")){
				setWordPenalty(Float.parseFloat(value));
			}
		}
	}
}
