/*
 * Holds one recognition result. The text, word sequence and actions are passed through
 * Utils.SBC2DBC when set. Speaker gender and age group come from engine integers that are shifted
 * by one into the enums, and out-of-range values fall back to UNKOWN. Callers check isValid, which
 * looks only at the text, and isFinal before using a result.
 */
package com.synenix.sdk.speech;

import com.synenix.common.Utils;

import java.util.ArrayList;

public class UnderstanderResult {

    /** 说话人性别 */
    public enum SpeakerGender {
    	/** 未知 */
        UNKOWN,
        
        /** 儿童 */
        @Deprecated
        CHILD,
        
        /** 女声 */
        FEMALE,
        
        /** 男声 */
        MALE 
    }

    /** 说话人年龄 */
    public enum SpeakerAgeGroup {
    	/** 未知 */
        UNKOWN,
        
        /** 儿童(幼儿) */
        CHILDREN, 
        
        /** 少年 */
        BOY, 
        
        /** 少女 */
        TEENS, 
        
        /** 青壮年 */
        YOUTH, 
        
        /** 中老年 */
        NOON, 
        
        /** 中年 */
        MIDDLE, 
        
        /** 老年 */
        AGEDNESS, 
        
        /** 儿童或少年 */
        CHILDREN_OR_BOY, 
        
        /** 成年 */
        ADULT 
    }

    /** 帧残缺的情况 */
    public enum FrameMissingStatus {
    	/** 无残缺 */
        NONE,	
        
        /** 轻微残缺 */
        SLIGHT, 
        
        /** 严重残缺 */
        SERIOUS 
    }

    private String text;
    private String wordsSequence; //分词序列
    private String actions; // 动作
    /**
     * False on construction; only setFinal changes it.
     */
    private boolean finalResult; // 是否最终结果
    private SpeakerGender speakerGender;
    private SpeakerAgeGroup speakerAgeGroup;
    private FrameMissingStatus frameStatus; // 丢帧情况
    /**
     * Not set by the constructor, so it is null until setExternalInformation is called.
     */
    private String externalInformation; // 会话扩展信息
    private long recordTimestamp; //客户端录音时间戳
    /**
     * Null until setIsolatedWordResultList is called, so the getter can return null.
     */
    private ArrayList<IsolatedWordResult> isolatedWordResults;  //孤立词的识别结果

    public UnderstanderResult() {
        this.text = "";
        this.wordsSequence = "";
        this.actions = "";
        this.finalResult = false;
        this.speakerGender = SpeakerGender.UNKOWN;
        this.speakerAgeGroup = SpeakerAgeGroup.UNKOWN;
        this.frameStatus = FrameMissingStatus.NONE;
        this.isolatedWordResults = null;
        // Defaults to the time of construction, in milliseconds, until setRecordTimestamp
        // overrides it.
        this.recordTimestamp = System.currentTimeMillis();
    }

    public String getActions() {
        return actions;
    }

    public void setActions(String actions) {
        // Passed through Utils.SBC2DBC before it is stored; setText and setWordsSequence do the
        // same.
        this.actions = Utils.SBC2DBC(actions);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = Utils.SBC2DBC(text);
    }

    public String getWordsSequence() {
        return wordsSequence;
    }

    public void setWordsSequence(String wordsSequence) {
        this.wordsSequence = Utils.SBC2DBC(wordsSequence);
    }

    /**
     * Only the text decides validity; a result with actions or isolated-word results but empty
     * text is reported as invalid.
     */
    public boolean isValid() {
        if (Utils.StringIsEmpty(this.text))
            return false;
        return true;
    }

    public boolean isFinal() {
        return finalResult;
    }

    public void setFinal(boolean result) {
        this.finalResult = result;
    }

    public FrameMissingStatus getFrameStatus() {
        return frameStatus;
    }

    public void setFrameStatus(FrameMissingStatus frameStatus) {
        this.frameStatus = frameStatus;
    }

    public SpeakerGender getSpeakerGender() {
        return speakerGender;
    }

    /**
     * Engine values are offset by one: valid input is 0 to 2 (below MALE's ordinal 3), so 0 maps
     * to CHILD, 1 to FEMALE and 2 to MALE, while 3 or any negative value becomes UNKOWN.
     */
    public void setSpeakerGender(int speakerGender) {
        if (speakerGender < SpeakerGender.UNKOWN.ordinal() ||
                speakerGender >= SpeakerGender.MALE.ordinal())
            this.speakerGender = SpeakerGender.UNKOWN;
        else
            this.speakerGender = SpeakerGender.values()[speakerGender + 1];
    }

    public SpeakerAgeGroup getSpeakerAgeGroup() {
        return speakerAgeGroup;
    }

    /**
     * The same offset applies here: input 0 to 8 maps to CHILDREN through ADULT (ordinals 1 to 9),
     * so 0 gives CHILDREN and 8 gives ADULT, while 9 or any negative value becomes UNKOWN.
     */
    public void setSpeakerAgeGroup(int speakerAgeGroup) {
        if (speakerAgeGroup < SpeakerAgeGroup.UNKOWN.ordinal() ||
                speakerAgeGroup >= SpeakerAgeGroup.ADULT.ordinal())
            this.speakerAgeGroup = SpeakerAgeGroup.UNKOWN;
        else
            this.speakerAgeGroup = SpeakerAgeGroup.values()[speakerAgeGroup + 1];
    }
    
    /**
     * 获取识别到的孤立词及置信度的列表
     * 
     * @return 结果的列表
     */
    public ArrayList<IsolatedWordResult> getIsolatedWordResultList() {
    	return this.isolatedWordResults;
    }
    
    /**
     * 设置识别到的孤立词及置信度的列表
     * @param list     结果的列表
     */
    public void setIsolatedWordResultList(ArrayList<IsolatedWordResult> list) {
    	// Stores the caller's list reference, so later changes to that list are visible through
    	// the getter.
    	this.isolatedWordResults = list;
    }

    /**
     * 获取会话扩展信息
     *
     * @return 扩展信息
     */
    public String getExternalInformation() {
        return externalInformation;
    }

    /**
     * 设置会话扩展信息
     *
     * @param externalInformation 扩展信息
     */
    public void setExternalInformation(String externalInformation) {
        this.externalInformation = externalInformation;
    }

    /**
     * 设置客户端录音时间戳
     *
     * @param timestamp 录音时间戳(毫秒)
     */
    public void setRecordTimestamp(long timestamp) {
        this.recordTimestamp = timestamp;
    }

    /**
     * 获取客户端录音时间戳
     *
     * @return 录音时间戳(毫秒)
     */
    public long getRecordTimestamp() {
        return this.recordTimestamp;
    }
}
