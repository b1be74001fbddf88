/*
 * Runs at most one TextSynthesizer at a time. start replaces any running one, readAudio pulls
 * audio from the current one, and stop cancels and drops it; these three share the object's lock.
 */
package com.synenix.sdk.proguard;

import com.synenix.common.LeleLog;
import com.synenix.sdk.ErrorCode;

public class SpeechSynthesizer {

    /**
     * Returns NONE whatever the state.
     */
    public ErrorCode getErrorCode(){return ErrorCode.NONE; }

    private static LeleLog log = LeleLog.getLogger(SpeechSynthesizer.class.getSimpleName());
    TextSynthesizer synthThread = null;

    /// 读取音频数据
    /// @return 音频数据，没有则返回Null
    public synchronized byte[] readAudio(){
        if (synthThread != null){
            return synthThread.drainAudio();
        }
        return null;
    }

    /// 终止合成运行
    public synchronized void stop() {
        if (synthThread != null) {
            synthThread.cancel();
            synthThread = null;
        }
    }

    /// 开始合成运行
    /// @params text 合成的文字或者SSML
    /// @params params 合成参数
    public synchronized void start(String text, TtsParams params, SynthCallback callback) {
        if (synthThread != null) {
            //未正常结束，或者切换内容时，强行结束
            stop();
        }

        synthThread = new TextSynthesizer();
        // A synthesizer whose setup fails is discarded without being started and the error is only
        // logged; isFinished then reports true, as it does whenever none is held.
        ErrorCode ret = synthThread.startSynthesis(text, params, callback);
        if (ret == ErrorCode.NONE) {
            synthThread.start();
        } else {
            synthThread = null;
            log.printError("synthThread start failed:"+ret);
        }
    }


    public void onStop(){}

    /// 是否结束了
    public boolean isFinished(){
        if (synthThread != null){
            return synthThread.isFinished();
        }

        return true;
    }

}
