/*
 * Keeps one TtsPlayer and one TtsParams behind a lazily created shared instance. Speaker and
 * key/value settings build up in the params object, and playText passes that object on every call.
 * The other methods forward straight to the engine.
 */
package com.synenix.sdk.player;

import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.proguard.TtsParams;
import com.synenix.sdk.proguard.TtsPlayer;

public class Player {
    private TtsPlayer engine;
    private TtsParams config;
    private static Player instance = null;

    private Player() {
        this.engine = new TtsPlayer();
        this.config = new TtsParams();
    }

    /**
     * The instance is created on the first call and later calls return the same object, so
     * settings made through setSpeaker and setConfig stay in place for every caller.
     */
    public static Player getInstance() {
        if (instance == null) {
            instance = new Player();
        }
        return instance;
    }

    public ErrorCode init() {
        return this.engine.prepare();
    }

    public void playText(String data, PlayerProcess process) {
        this.engine.play(data, this.config, process);
    }

    public void stop() {
        this.engine.halt();
    }

    public void pause() {
        this.engine.pause();
    }

    public void release() {
        this.engine.release();
    }

    public PlayerState getPlayerState() {
        return this.engine.getPlayerState();
    }

    public void setSpeaker(String speaker_name) {
        this.config.setVoiceName(speaker_name);
    }

    public void setConfig(String key, String value) {
        this.config.addParam(key, value);
    }
}
