package com.synenix.sdk.helper;

/**
 * @ingroup mingrecog
 * set parameters for local recognition engine
 */
public class RecogInitParam {
	/**
	 * No defaults are set here, so unset fields stay 0 when passed to LocalRecogTask.
	 */
	private float beam; // 搜索束宽
	private int maxNToken; // 图上最大令牌数
	private float lmWeight;	// 语言模型调控参数

	public float getBeam() {
		return beam;
	}

	public void setBeam(float beam) {
		this.beam = beam;
	}

	public int getMaxNToken() {
		return maxNToken;
	}

	public void setMaxNToken(int maxNToken) {
		this.maxNToken = maxNToken;
	}

	public float getLmWeight() {
		return lmWeight;
	}

	public void setLmWeight(float lmWeight) {
		this.lmWeight = lmWeight;
	}
}
