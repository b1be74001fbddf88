package com.synenix.sdk.speech;

import com.synenix.audio.recog.RecogParam;
import com.synenix.common.LeleApp;
import com.synenix.sdk.EngineMode;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.proguard.RecognizerConfig;
import com.synenix.sdk.proguard.RecogWorker;

import java.util.ArrayList;

/**
 * Continuous wake-up using config mode WAKEUP_MODE. The worker keeps listening after each
 * utterance until cancelled or VAD reports data end.
 */
public class Wakeuper {
    private RecogWorker worker = null;			//唤醒线程
    private RecognizerConfig config = null;			//唤醒的配置

    public Wakeuper() {
        config = new RecognizerConfig();
        config.setMode(RecogParam.WAKEUP_MODE);
        config.setWorkMode(Understander.WorkMode.CONTINUOUS);
	}
	
    public void setWakeupWords(ArrayList<WakeupWord> words) {
        config.setWakeupWords(words);
    }
    
	/**
	 * 开始唤醒。识别结果通过
	 * {@link UnderstanderListener#onResult(UnderstanderResult)}
	 * 回调返回
	 *
	 * @param listener 识别监听器
	 * @return 错误码
	 */
	public ErrorCode start(UnderstanderListener listener) {
	    // A running worker is cancelled and joined first. A null listener returns PARAM_INVALID
	    // and leaves no worker.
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
	 * 取消唤醒
	 */
	public void cancel() {
		// Blocks until the worker thread exits after sending onFinish.
		if (worker != null) {
			worker.cancel();
			worker = null;
		}
	}
	
	/**
	 * 设置麦克风的工作模式
	 *
	 * @param flags 麦克风模式
	 */
	public void setMicMode(int flags) {
	    this.config.setMicMode(flags);
	}
	
	public void setVadEnable(boolean enabled) {
	    this.config.setVadEnabled(enabled);
	}
	
	/**
	 * 设置是否通过模型增强静音检测
	 * @param enabled true启用，false禁用
	 */
	public void setVadEnhanceByModel(boolean enabled){
	    this.config.setSpectEnabled(enabled);
	}
	
	public void setVadHead(int head) {
	    this.config.setSilenceTimeout(head);
	}
	
	public void setVadTail(int tail) {
	    this.config.setEndSilence(tail);
	}
	
	public void setVadThreshold(int threshold) {
	    this.config.setVadSensitivity(threshold);
	}
	
	/**
	 * 设置引擎模式
	 *
	 * @param mode 引擎模式
	 */
	public void setEngineMode(EngineMode mode) {
	    this.config.setEngineMode(mode);
	}
}
