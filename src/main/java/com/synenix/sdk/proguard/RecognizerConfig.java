/*
 * Collects recognizer settings into a VAD holder, a recognition-parameter holder and a recording
 * holder, plus a work mode that defaults to DIS_CONTINUOUS. Each public setter writes to one
 * holder, except setSpectEnabled, which writes two. The package-private getters return the holder
 * objects themselves, so later setter calls also change what earlier callers received.
 */
package com.synenix.sdk.proguard;

import com.synenix.audio.recog.RecogParam;
import com.synenix.sdk.EngineMode;
import com.synenix.sdk.speech.Understander;
import com.synenix.sdk.speech.WakeupWord;

import java.util.ArrayList;

public class RecognizerConfig {
	private VadConfig engineSettings = new VadConfig();
	private RecogParam recogParam = new RecogParam();
	private RecordConfig recordConfig = new RecordConfig();
	private Understander.WorkMode workMode = Understander.WorkMode.DIS_CONTINUOUS;

	/**
	 * 设置静音超时时间（单位：毫秒）
	 */
	public void setSilenceTimeout(int ms) {
		engineSettings.setMaxBeginWaitMs(ms);
	}

	/**
	 * 设置唤醒词列表
	 */
	public void setWakeupWords(ArrayList<WakeupWord> wakeupWords) {
		recogParam.setWakeupWords(wakeupWords);
	}

	/**
	 * 设置句尾静音时间（单位：毫秒）
	 */
	public void setEndSilence(int ms) {
		engineSettings.setEndSilenceMs(ms);
	}

	/**
	 * 设置识别引擎模式
	 */
	public void setEngineMode(EngineMode mode) {
		recogParam.setEngineMode(mode);
	}

	/**
	 * 调整vad使用<br/>
	 * 
	 * @param use
	 *            true 启用vad<br/>
	 *            false 不启用vad
	 */
	public void setVadEnabled(boolean use) {
		engineSettings.setVadEnabled(use);
	}

	/**
	 * 设置是否使用语谱功能
	 * 
	 * @param use
	 *            true 使用语谱<br/>
	 *            false 不使用语谱<br/>
	 */
	public void setSpectEnabled(boolean use) {
		// Spectrum use drives both the enhancement flag and the recognition parameter, keeping the
		// two in step.
		engineSettings.setEnhanceEnabled(use);
		recogParam.setRecogWithSpect(use);
	}

	/**
	 * 获取是否启用了vad
	 */
	public boolean isVadEnabled() {
		return engineSettings.isVadEnabled();
	}

	/**
	 * 设置本地vad响应阈值
	 */
	public void setVadSensitivity(int level) {
		engineSettings.setSensitivity(level);
	}

	/**
	 * 设置麦克风模式（录音的音频源）
	 */
	public void setMicMode(int mode) {
		recordConfig.setAudioSource(mode);
	}

	/**
	 * 识别模式
	 */
	public void setMode(int mode) {
		recogParam.setMode(mode);
	}

	/**
	 * 场景标识
	 */
	public void setMarker(String marker) {
		recogParam.setMarker(marker);
	}

	/**
	 * 设置语音识别模式
	 */
	public void setSpeechMode(String mode) {
		recogParam.setSpeechMode(mode);
	}

	VadConfig getEngineSettings() {
		return engineSettings;
	}

	RecogParam getRecogParam() {
		return recogParam;
	}

	RecordConfig getRecordConfig() {
		return recordConfig;
	}

	public Understander.WorkMode getWorkMode() {
		return workMode;
	}

	public void setWorkMode(Understander.WorkMode workMode) {
		this.workMode = workMode;
	}
	
	/**
	 * 设置动态孤立词
	 */
	public void setIsolatedWords(ArrayList<String> words) {
		this.recogParam.setIsolatedWords(words);
	}
	
	/**
	 * 设置动态孤立词
	 */
	public void setIsolatedWord(String word) {
		// The single-word form goes to the setIsolatedWords overload that takes a String.
		this.recogParam.setIsolatedWords(word);
	}
}
