/*
 * Holds the settings for the VAD enhancer, which InitHelper.initVadEnhancer passes whole to
 * VadEnhancer.init. Every field has a default, a getter and a setter, and no setter checks its
 * value.
 */
package com.synenix.sdk.helper;

/**
 * @ingroup vad
 * set parameters for the front end of audio
 */
public class VadEnhancerInitParam {

	/**
	 * A new instance already carries these six defaults, so callers set only what they change.
	 * Zero or negative values are accepted as they are.
	 */
	private int maxFeedSize = 16000; // param: 单次接受音频长度

	private float beam = 1000; // 解码空间大小
	private float threshold = 0.5f; // 判断阈值
	private float maxTailingSil = 0.2f; // 尾部静音
	private float minVoice = 0.25f; // 最少语音部分
	private float minVoicePower = 8f; // 最少语音能量

	public float getBeam() {
		return beam;
	}

	public void setBeam(float beam) {
		this.beam = beam;
	}

	public int getMaxFeedSize() {
		return maxFeedSize;
	}

	public float getThreshold() {
		return threshold;
	}

	public void setThreshold(float threshold) {
		this.threshold = threshold;
	}

	public void setMaxFeedSize(int maxFeedSize) {
		this.maxFeedSize = maxFeedSize;
	}

	public float getMinVoice() {
		return minVoice;
	}

	public void setMinVoice(float minVoice) {
		this.minVoice = minVoice;
	}

	public float getMaxTailingSil() {
		return maxTailingSil;
	}

	public void setMaxTailingSil(float maxTailingSil) {
		this.maxTailingSil = maxTailingSil;
	}

	public float getMinVoicePower() {
		return minVoicePower;
	}

	public void setMinVoicePower(float minVoicePower) {
		this.minVoicePower = minVoicePower;
	}
}
