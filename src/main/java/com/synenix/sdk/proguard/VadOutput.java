/*
 * Holds the result of one VadProcessor.process call: the detection state plus the audio to hand
 * on.
 */
package com.synenix.sdk.proguard;

import com.synenix.audio.spect.SpectResult;

public class VadOutput {
    public enum VadState{
        VAD_SPEECH_NO_BEGIN,
        VAD_SPEECH_BEGIN,
        VAD_SPEECH_PROGRESS,
        VAD_SPEECH_END,
        VAD_SPEECH_DATA_END,
        VAD_SPEECH_NO_VOICE,
        VAD_SPEECH_BEGIN_END_SYNC,//实际中同时产生开始与结束事件
    };

    private VadState state = VadState.VAD_SPEECH_NO_BEGIN;

    /**
     * With enhancement off, VadProcessor sets this to null until speech begins. On the begin call
     * it holds the buffered audio from shortly before the start, and after that the current frame.
     */
    private byte[] audio = null;
    private SpectResult spectResult;

    public VadState getState() {
        return state;
    }

    public void setState(VadState state) {
        this.state = state;
    }

    public byte[] getAudio() {
        return audio;
    }

    public void setAudio(byte[] audio) {
        this.audio = audio;
    }

    public SpectResult getSpectResult() {
        return spectResult;
    }

    public void setSpectResult(SpectResult spectResult) {
        this.spectResult = spectResult;
    }
}
