/*
 * Settings read by VadProcessor.init: the audio format, how long to wait for speech to start, how
 * much trailing silence ends it, the detection margin, and switches for detection and enhancement.
 * Each setter with a range ignores an out-of-range value and keeps the old one.
 */
package com.synenix.sdk.proguard;

public class VadConfig {
    public enum AudioFormat{
        AUDIO_FORMAT_PCM16K16BIT,
        AUDIO_FORMAT_PCM8K16BIT,
    };

    private AudioFormat audioFormat = AudioFormat.AUDIO_FORMAT_PCM16K16BIT;//音频格式默认16k
    /**
     * init turns both waits into 10 ms frames, rounding up: 800 ms gives 80 frames and 805 ms
     * gives 81.
     */
    private int maxBeginWaitMs = 10*1000;        //开始前最多等待时间
    private int endSilenceMs = 800;              //结束前静音最短时间
    /**
     * init passes this straight to the detector as the dB gap required between the smoothed energy
     * and the noise floor.
     */
    private int sensitivity = 10;                //[0, 100], 非静音到静音的灵敏度，值越大，越容易判停

    private boolean vadEnabled = true;          // 是否开启vad判断
    private boolean enhanceEnabled = false;      // 是否进行增强


    public AudioFormat getAudioFormat() {
        return audioFormat;
    }

    public int getMaxBeginWaitMs() {
        return maxBeginWaitMs;
    }
    public void setMaxBeginWaitMs(int maxBeginWaitMs) {
        // The accepted range is 200 to 60000 ms inclusive, so 100 is ignored.
        if(maxBeginWaitMs >60*1000 || maxBeginWaitMs < 200){
            return;
        }

        this.maxBeginWaitMs = maxBeginWaitMs;
    }

    public int getEndSilenceMs() {
        return endSilenceMs;
    }

    public void setEndSilenceMs(int endSilenceMs) {
        if(endSilenceMs > 30*1000 || endSilenceMs < 200){
            return;
        }

        this.endSilenceMs = endSilenceMs;
    }


    public int getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(int sensitivity) {
        if(sensitivity>100 || sensitivity < 0){
            return;
        }
        this.sensitivity = sensitivity;
    }

    public boolean isVadEnabled() {
        return vadEnabled;
    }

    public void setVadEnabled(boolean vadEnabled) {
        this.vadEnabled = vadEnabled;
    }

    public boolean isEnhanceEnabled() {
        return enhanceEnabled;
    }

    public void setEnhanceEnabled(boolean enhanceEnabled) {
        this.enhanceEnabled = enhanceEnabled;
    }
}
