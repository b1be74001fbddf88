/*
 * Runs single-shot isolated-word recognition sessions. The setters write into one
 * RecognizerConfig, and each start() hands that config to a fresh RecogWorker thread.
 */
package com.synenix.sdk.speech;

import com.synenix.audio.recog.RecogParam;
import com.synenix.common.LeleApp;
import com.synenix.sdk.EngineMode;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.proguard.RecognizerConfig;
import com.synenix.sdk.proguard.RecogWorker;

import java.util.ArrayList;

/**
 * Single-shot (DIS_CONTINUOUS) recognition using config mode ISOLATED_WORD_MODE. The session ends
 * after one utterance or on silence.
 */
public class IsolatedWordRecognizer {
    /**
     * Null when no session exists; replaced on each start and cleared by cancel.
     */
    private RecogWorker worker = null;			//识别线程
    private RecognizerConfig config = null;			//辨识的配置

    public IsolatedWordRecognizer() {
        this.config = new RecognizerConfig();
        this.config.setMode(RecogParam.ISOLATED_WORD_MODE);
        this.config.setWorkMode(Understander.WorkMode.DIS_CONTINUOUS);
    }

    public void setIsolatedWords(ArrayList<String> words) {
        this.config.setIsolatedWords(words);
    }

    public void setIsolatedWords(String word) {
        this.config.setIsolatedWord(word);
    }

    /**
     * Needs LeleApp to be initialized. A previous worker is cancelled, which blocks until its
     * thread ends. If configure rejects a null listener, the new worker is dropped without
     * starting and the error is returned.
     */
    public ErrorCode start(UnderstanderListener listener) {
        if (!LeleApp.isInited())
            return ErrorCode.UTILITY_UNINITIALIZED;

        if (worker != null) {
            worker.cancel();
            worker = null;
        }

        worker = new RecogWorker();
        ErrorCode err =  worker.configure(config, listener);
        if (err == ErrorCode.NONE)
            worker.start();
        else 
            worker = null;
        return err;
    }

    /**
     * Only ends recording; the worker reference is kept so a later cancel can still join its
     * thread.
     */
    public void stop() {
        if (worker != null)
            worker.stopRecord();
    }

    public void cancel() {
        if (worker != null) {
            worker.cancel();
            worker = null;
        }
    }

    public void setMicMode(int flags) {
        this.config.setMicMode(flags);
    }

    public void setVadEnable(boolean enabled) {
        this.config.setVadEnabled(enabled);
    }

    /**
     * The head value maps to the config's silence timeout, the tail value to its end silence, and
     * the threshold to its VAD sensitivity.
     */
    public void setVadHead(int head) {
        this.config.setSilenceTimeout(head);
    }

    public void setVadTail(int tail) {
        this.config.setEndSilence(tail);
    }

    public void setVadThreshold(int threshold) {
        this.config.setVadSensitivity(threshold);
    }

    public void setEngineMode(EngineMode mode) {
        this.config.setEngineMode(mode);
    }
}
