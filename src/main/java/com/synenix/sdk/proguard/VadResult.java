/*
 * Holds the outcome of one VadPipeline.detectSpeech call: whether speech has begun, ended or timed
 * out, and where.
 */
package com.synenix.sdk.proguard;

class VadResult {
    private boolean valid;
    private boolean begin;
    private boolean end;
    private boolean noVoice;
    /**
     * These are byte offsets into the 16-bit stream, counted from the pipeline's last reset, and
     * -1 means this call set none. beginOffset marks the start of the block where speech was first
     * found.
     */
    private int beginOffset;
    private int endOffset;
    public void setValid(boolean valid) {
        this.valid = valid;
    }
    public boolean isBegin() {
        return begin;
    }
    public void setBegin(boolean begin) {
        this.begin = begin;
    }
    public boolean isEnd() {
        return end;
    }
    public void setEnd(boolean end) {
        this.end = end;
    }

    public boolean isNoVoice() {
        return noVoice;
    }

    public void setNoVoice(boolean noVoice) {
        this.noVoice = noVoice;
    }

    public int getBeginOffset() {
        return beginOffset;
    }

    public void setBeginOffset(int beginOffset) {
        this.beginOffset = beginOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }
    /**
     * Every flag starts false.
     */
    public VadResult(){
        setValid(false);
        setBegin(false);
        setEnd(false);
        setNoVoice(false);
        setBeginOffset(-1);
        setEndOffset(-1);
    }

}
