/*
 * Holds the settings for the wakeup engine, which InitHelper.initWakeupEngine passes to
 * HeyLocalTask.init. Each field has a default noted beside it, plus a getter and a setter, with no
 * range checks.
 */
package com.synenix.sdk.helper;

/**
 * @ingroup wakeup
 * set parameters for wakeup engine
 */
public class WakeupInitParam {
	/**
	 * These defaults apply whenever a setter is never called, so a freshly built instance can be
	 * passed to initWakeupEngine as it stands. Setters accept any value, including zero or
	 * negative ones.
	 */
	private float beam = 100; // 搜索束宽, 默认值: 100
	private int maxNToken = 10000; // 图上最大令牌数, 默认值: 10000
	private float threshold = 0.5f; // 唤醒判定阈值, 默认值: 0.5
	private float lmWeight = 1; // 语言模型调控参数, 默认值: 1
	private int maxFeedSize = 32000; // 自调节VAD，最大的VAD长度, 默认32000
	private float wordPenalty = 1; // 搜索过程中，某个词的重要程度 默认1

	public float getBeam() {
		return beam;
	}

	public void setBeam(float beam) {
		this.beam = beam;
	}

	public int getMaxNToken() {
		return maxNToken;
	}

	public float getLmWeight() {
		return lmWeight;
	}

	public float getWordPenalty() {
		return wordPenalty;
	}

	public int getMaxFeedSize() {
		return maxFeedSize;
	}

	public void setMaxNToken(int maxNToken) {
		this.maxNToken = maxNToken;
	}

	public float getThreshold() {
		return threshold;
	}

	public void setLmWeight(float lmWeight) {
		this.lmWeight = lmWeight;
	}

	public void setThreshold(float threshold) {
		this.threshold = threshold;
	}

	public void setWordPenalty(float wordPenalty) {
		this.wordPenalty = wordPenalty;
	}

	public void setMaxFeedSize(int maxFeedSize) {
		this.maxFeedSize = maxFeedSize;
	}
}
