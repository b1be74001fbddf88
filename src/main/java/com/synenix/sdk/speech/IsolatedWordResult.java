/*
 * Immutable pair of a word and its confidence, both set by the constructor and never changed.
 */
package com.synenix.sdk.speech;

/**
 * 识别到的一个孤立词及其置信度，由孤立词引擎填写
 */
public class IsolatedWordResult {
    private String word;
    private float confidence;

    public IsolatedWordResult(String word, float confidence) {
        this.word = word;
        this.confidence = confidence;
    }

    public String getWord() {
        return word;
    }

    public float getConfidence() {
        return confidence;
    }
}
