/*
 * Mutable holder that pairs a wake-up word with its type and a semantic string; Wakeuper passes
 * lists of these into its recognizer config.
 */
package com.synenix.sdk.speech;

public class WakeupWord {
    /**
     * 唤醒词的类型
     */
    public static enum WakeupWordType {
    	/**
    	 * 普通唤醒词
    	 */
    	WAKEUP, 
    	
    	/**
    	 * 功能性唤醒词
    	 */
    	FUNCTION 
    }

    private WakeupWordType type;
    private String word;
    private String semantic;

    /**
     * 构造一个唤醒词对象
     * 
     * @param type    唤醒词类型
     * @param word    唤醒词
     * @param semantic 唤醒词语义
     */
    public WakeupWord(WakeupWordType type, String word, String semantic) {
        // Stores the arguments unchecked, so any of them may be null.
        this.type = type;
        this.word = word;
        this.semantic = semantic;
    }

    public WakeupWordType getType() {
        return type;
    }

    /**
     * Setters overwrite fields in place, so a word already handed to a config can still change.
     */
    public void setType(WakeupWordType type) {
        this.type = type;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getSemantic() {
        return semantic;
    }

    public void setSemantic(String semantic) {
        this.semantic = semantic;
    }
}
