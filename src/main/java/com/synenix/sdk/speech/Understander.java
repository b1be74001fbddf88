package com.synenix.sdk.speech;

import com.synenix.common.LeleApp;
import com.synenix.sdk.EngineMode;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.proguard.RecognizerConfig;
import com.synenix.sdk.proguard.RecogWorker;

/**
 * Wraps one RecogWorker at a time. The same config object is handed to every worker this instance
 * starts.
 */
public class Understander {
    /**
     * {@link #setSpeechMode} 的参数，近场语音模式
     */
    @Deprecated
    public static final String NEAR_SPEEK_MODE = "0";
    
    /**
     * {@link #setSpeechMode} 的参数，远场语音模式
     */
    @Deprecated
    public static final String FAR_SPEEK_MODE = "1";

    /**
     * {@link #setSpeechMode} 的参数，中文近场语音模式
     */
    public static final String SPEEK_MODE_NEAR_CN = NEAR_SPEEK_MODE;

    /**
     * {@link #setSpeechMode} 的参数，中文远场语音模式
     */
    public static final String SPEEK_MODE_FAR_CN = FAR_SPEEK_MODE;

    /**
     * {@link #setSpeechMode} 的参数，英文近场语音模式
     */
    public static final String SPEEK_MODE_NEAR_EN = "2";

    /**
     * {@link #setSpeechMode} 的参数，英文远场语音模式
     */
    public static final String SPEEK_MODE_FAR_EN = "3";
   
	
    /** 
     * 语音理解器工作模式
     */
    public enum WorkMode {
    	/**
    	 * 单次工作(工作后会因用户静默而退出工作状态)
    	 */
        DIS_CONTINUOUS, 
        
        /**
         *  持续工作(工作后不会因用户静默而退出工作状态)
         */
        CONTINUOUS		
    }
	
    protected RecogWorker worker = null;
    protected RecognizerConfig config = null;

    public Understander() {
        this.config = new RecognizerConfig();
    }

    /**
     * 开始语音理解
     *
     * @param listener 识别监听器
     * @return 错误码
     */
    public ErrorCode start(UnderstanderListener listener) {

        // A running worker is cancelled and joined first, so this call blocks until the old thread
        // has sent onFinish. A null listener returns PARAM_INVALID and starts nothing.
        if (!LeleApp.isInited())
            return ErrorCode.UTILITY_UNINITIALIZED;
        if (worker != null) {
            worker.cancel();
            worker = null;
        }

        worker = new RecogWorker();
        ErrorCode err = worker.configure(config, listener);
        if (err == ErrorCode.NONE)
            worker.start();
        else
            worker = null;
        return err;
    }

    /**
     * 取消语音理解(识别线程结束时会回调{@link UnderstanderListener#onFinish()})
     */
    public void cancel() {
        // Blocks until the worker thread exits, then drops the reference.
        if (worker != null) {
            worker.cancel();
            worker = null;
        }
    }

    /**
     * 停止录音(识别线程结束时会回调{@link UnderstanderListener#onFinish()})
     */
    public void stop() {
        // The worker is kept so pending results can still arrive before onFinish.
        if (worker != null) {
            worker.stopRecord();
        }
    }

    /**
     * 设置语音理解自定义标记(不做设定或设定为空串:不使用用户自定义标记功能)
     *
     * @param marker 用户自定义的标识符
     */
    public void setMarker(String marker) {
        this.config.setMarker(marker);
    }

    /**
     * 清除语音理解自定义标记(不使用用户自定义标记功能)
     * <p>等价于{@code setMarker("");}
     */
    public void clearMarker() {
        this.config.setMarker("");
    }

    /**
     * 设置麦克风模式
     *
     * @param mode 麦克风模式
     */
    public void setMicMode(int mode) {
        this.config.setMicMode(mode);
    }

    /**
     * 设置语音识别模式
     *
     * @param mode 语音模式(见{@link #SPEEK_MODE_NEAR_CN}, {@link #SPEEK_MODE_FAR_CN},
     *             {@link #SPEEK_MODE_NEAR_EN}, {@link #SPEEK_MODE_FAR_EN})
     */
    public void setSpeechMode(String mode) {
        this.config.setSpeechMode(mode);
    }

    /**
     * 设置是否启用静音检测
     *
     * @param enable 是否启用
     */
    public void setVadEnable(boolean enable) {
        this.config.setVadEnabled(enable);
    }
    /** 
     * 设置是否通过模型增强静音检测
     * @param enabled true启用，false禁用
     */
    public void setVadEnhanceByModel(boolean enabled){
    	this.config.setSpectEnabled(enabled);
    }

    /**
     * 设置静音检测的前端阈值(从录音开始到判断声音是否开始的毫秒数)
     *
     * @param head 毫秒数
     */
    public void setVadHead(int head) {
        this.config.setSilenceTimeout(head);
    }

    /**
     * 设置静音检测的后端阈值(从判断声音结束到判断声音真正结束的毫秒数)
     *
     * @param tail 毫秒数
     */
    public void setVadTail(int tail) {
        this.config.setEndSilence(tail);
    }

    /**
     * 设置静音检测的阈值(只有大于该值时才会被判定为有人声)
     *
     * @param threshold 阈值
     */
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

    /**
     * 设置工作模式
     *
     * @param mode 工作模式(见{@link WorkMode})
     */
    public void setWorkMode(WorkMode mode) {
        this.config.setWorkMode(mode);
    }

    /**
     * 设置会话编号
     * 
     * @param id 会话编号
     */
    public void setSessionId(String id) {
        // Stored through LeleApp, not in this instance's config.
        LeleApp.setSessionId(id);
    }

    /**
     * 设置服务端识别Bundle后缀
     *
     * @param appBundle Bundle后缀
     */
    public void setAppBundleExt(String appBundle) {
        // Stored through LeleApp, not in this instance's config.
        LeleApp.setAppBundleExt(appBundle);
    }
}
