/*
 * Holds the settings for one recognition request: engine mode, scenery, one of the three mode
 * constants, a speech mode string, a marker, wakeup words, isolated words and a spectrum flag. The
 * engine mode starts as the cloud engine, the scenery as the default, the mode as RECOG_MODE, the
 * speech mode as "0" and the marker as empty, while both word lists stay null until set. Isolated
 * words are stored only as GBK bytes, converted when they are set.
 */
package com.synenix.audio.recog;

import com.synenix.common.Utils;
import com.synenix.sdk.EngineMode;
import com.synenix.sdk.Scenery;
import com.synenix.sdk.speech.WakeupWord;

import java.util.ArrayList;

public class RecogParam {
	private EngineMode engineMode = EngineMode.CLOUD;
	private Scenery scenery = Scenery.DEFAULT;
	private int mode = RECOG_MODE;
	private String speechMode = "0";
	private String marker = "";
	public static final int RECOG_MODE = 0;
	public static final int WAKEUP_MODE = 1;
	public static final int ISOLATED_WORD_MODE = 2;
	private ArrayList<WakeupWord> wakeupWords = null;
	private byte[] isolatedWords = null;
	private boolean recogWithSpect = false;
	
	public void setWakeupWords(ArrayList<WakeupWord> wakeupWords) {
		this.wakeupWords = wakeupWords;
	}
	
	public ArrayList<WakeupWord> getWakeupWords() {
		return wakeupWords;
	}
	
	public EngineMode getEngineMode() {
		return engineMode;
	}
	
	public void setEngineMode(EngineMode engineMode) {
		this.engineMode = engineMode;
	}
	
	public Scenery getScenery() {
		return scenery;
	}
	
	public void setScenery(Scenery scenery) {
		this.scenery = scenery;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public int getMode() {
		return mode;
	}
	
	public String getSpeechMode() {
		return speechMode;
	}
	
	public void setSpeechMode(String speechMode) {
		this.speechMode = speechMode;
	}
	
	public String getMarker() {
		return marker;
	}
	
	public void setMarker(String marker) {
		this.marker = marker;
	}
	
	/**
	 * Joins the words with a CRLF after each one and then trims, so the last break and any outer
	 * whitespace are dropped; ["on", "off"] becomes "on\r\noff". The list must not be null.
	 */
	public void setIsolatedWords(ArrayList<String> words) {
		String wordstr = "";
		for (String word : words) {
			wordstr += word;
			wordstr += "\r\n";
		}
	
		isolatedWords = Utils.getGbkArrayFromString(wordstr.trim());
	}
	
	public byte[] getIsolatedWords() {
		return isolatedWords;
	}
	
	/**
	 * Trims the string and encodes it as given, so a caller can pass a list that is already
	 * joined.
	 */
	public void setIsolatedWords(String word) {
		isolatedWords = Utils.getGbkArrayFromString(word.trim());
	}
	
	public void setRecogWithSpect(boolean recog) {
		recogWithSpect = recog;
	}
	
	public boolean isRecogWithSpect() {
		return recogWithSpect;
	}
}
