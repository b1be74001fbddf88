/*
 * Runs one recognition session on its own thread. It opens the recorder, reads audio frames,
 * passes each frame through voice activity detection, and feeds the speech to a recognition engine
 * that is created when speech first begins. Recorder, VAD, result and error events go to the
 * listener through an UnderstanderHandler. The loop in run ends on cancellation, on a finished
 * single-shot recognition, on a stop request, or when a VAD handler returns false; finishWait then
 * stops recording and polls until the engine is done. configure must succeed before start(),
 * because run dereferences config and callback. cancel and stopRecord reach the worker from other
 * threads through volatile flags.
 */
package com.synenix.sdk.proguard;

import com.synenix.audio.recog.RecogListener;
import com.synenix.audio.spect.SpectResult;
import com.synenix.common.LeleLog;
import com.synenix.common.Utils;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.speech.Understander;
import com.synenix.sdk.speech.UnderstanderListener;
import com.synenix.sdk.speech.UnderstanderResult;

/**
 * Also acts as the engine's RecogListener, so engine errors, results and VAD-segmented audio are
 * forwarded to the same handler as the recorder events.
 */
public class RecogWorker extends Thread implements RecogListener {
    private static LeleLog log = LeleLog.getLogger(RecogWorker.class.getSimpleName());
    /**
     * Set by cancel() on the caller's thread and read at the top of each loop pass and in the
     * finishWait poll.
     */
    private volatile boolean cancelled = false;
    /**
     * Set by stopRecord(); the next loop pass feeds the frame it just read and leaves the loop.
     */
    private volatile boolean stopRequested = false;
    protected VadProcessor vad = new VadProcessor();
    protected AudioCollector recorder = AudioCollector.getInstance();
    /**
     * Null until the first speech-begin event; null means "not recognizing", and endTask resets it
     * to null after destroying the engine.
     */
    protected RecogEngine recognizer = null;
    protected RecognizerConfig config = null;			//辨识的配置
    private UnderstanderHandler callback =null;
    /**
     * Used only to log how long after stopRecord the last frame was sent.
     */
    private long stopTime = 0L;

    public RecogWorker() {
        this.stopRequested = false;
        this.cancelled = false;
    }

    /**
     * Both arguments must be non-null, otherwise PARAM_INVALID is returned and neither field
     * changes.
     */
    public ErrorCode configure(RecognizerConfig config, UnderstanderListener listener) {
        if (config != null && listener !=null) {
            this.config = config;
            this.callback = new UnderstanderHandler(listener);
            return ErrorCode.NONE;
        }
        else {
            log.printError("error:" + ErrorCode.PARAM_INVALID);
            return ErrorCode.PARAM_INVALID;
        }
    }

    private boolean isContinuous() {
        return config.getWorkMode() == Understander.WorkMode.CONTINUOUS;
    }

    @Override
    public void run() {
        boolean keepGoing = true;

        //NOTE: 开启录音设备
        if (!startRecorder()) {
            // startRecorder has already sent the error, so this only makes sure the listener still
            // gets onFinish.
            callback.sendFinish();
            return;
        }

        while (keepGoing) {
            //NOTE：检查用户是否取消了任务
            if (isCancelled()) {
                log.printInfo("user cancel");
                endTask();
                return;
            }

            // Single-shot mode ends as soon as the engine reports its task finished; isRecognizing
            // is checked first because isRecogFinished dereferences the engine.
            if (!isContinuous() && isRecognizing() && isRecogFinished())  {
                log.printInfo("IsTaskTermination");
                endTask();
                return;
            }

            //NOTE: 处理停止录音状态
            VadOutput result = readFrame();
            if (isStopRequested()) {
                log.printInfo("IsUserStop");
                log.performancePrint("send last voice after stopRecord with time " +
                        (System.currentTimeMillis() - stopTime) + " ms");
                // The final frame bypasses VAD dispatch and is sent with the same flag pair that
                // onSpeechEnd uses; if no engine exists yet it is dropped.
                feedRecognizer(result.getAudio(), result.getSpectResult());

                break;
            }

            // A false return from any handler leaves the loop and goes to finishWait instead of
            // returning directly.
            keepGoing = handleVadEvent(result);
        }

        finishWait();
    }

    /// 停止录音，等待识别引擎处理剩余数据
    protected void finishWait() {
        stopRecorder();

        // Polls every 50 ms; if no engine was ever created the loop exits at once and endTask
        // reports RECORD_VOICE_NOT_ENOUGH.
        while (isRecognizing() && !isRecogFinished() && !isCancelled()) {
            Utils.SleepCatchException(50);
        }

        endTask();
    }

    /// 根据录音事件进行处理
    protected boolean handleVadEvent(VadOutput result) {
        // Maps each VAD state to its handler; an unknown state returns false and so ends the
        // session through finishWait.
        switch (result.getState()) {
            case VAD_SPEECH_NO_BEGIN:
                return onSpeechNoBegin();
            case VAD_SPEECH_BEGIN:
                return onSpeechBegin(result.getAudio(), result.getSpectResult());
            case VAD_SPEECH_PROGRESS:
                return onSpeechProgress(result.getAudio(),result.getSpectResult());
            case VAD_SPEECH_END:
                return onSpeechEnd(result.getAudio(),result.getSpectResult());
            case VAD_SPEECH_BEGIN_END_SYNC:
                return onSpeechBeginEnd(result.getAudio(),result.getSpectResult());
            case VAD_SPEECH_NO_VOICE:
                return onNoVoice();
            case VAD_SPEECH_DATA_END:
                return onSpeechDataEnd();
            default:
                log.printInfo("speech unknown");
                return false;
        }
    }

    /// 用户取消任务
    public void cancel() {
        // Blocks the caller until the worker thread has run endTask and exited; if the thread was
        // never started, isAlive is false and it returns at once.
        cancelled = true;
        try {
            if (isAlive())
                join();
        } catch (InterruptedException e) {
            log.printException(e);
        }
    }

    /**
     * Synchronized with stopRecorder so this thread and the worker cannot both send onRecordEnd.
     */
    public synchronized void stopRecord() {
        log.performancePrint("User Stop Record");
        stopRequested = true;
        stopTime = System.currentTimeMillis();
        stopRecorder();
    }

    protected void feedRecognizer(byte[] data, SpectResult spect_result)
    {
        if (isRecognizing())
            recognizer.feedAudio(data, spect_result, false, true);
    }

    //持续工作模式下重新初始化静音检测
    boolean restartVadIfContinuous(){
        // The return value is the keep-going flag: continuous mode re-initializes VAD so the next
        // utterance is detected, while single-shot mode returns false and ends after one
        // utterance.
        if (isContinuous())
        {
            vad.init(config.getEngineSettings());
            return true;
        }
        return false;
    }

    /* 未找到人声
     */
    public boolean onNoVoice() {
        log.printInfo("speech no voice");
        // The no-voice notification is sent only when VAD is enabled, but the continuous or
        // single-shot decision below applies either way.
        if (config.isVadEnabled())
            callback.sendVoiceNoFound();

        return restartVadIfContinuous();
    }

    /* 句首与句尾同时检测到
     */
    public boolean onSpeechBeginEnd(byte[] data, SpectResult spect_result) {
        log.printInfo("speech end");
        if (config.isVadEnabled()) {
            callback.sendVoiceBegin();
            callback.sendVoiceEnd();
        }

        // In continuous mode an engine from an earlier utterance is reused instead of replaced.
        if (!isRecognizing()) {
            log.printInfo("recoginizer start");
            recognizer = new RecogEngine(config.getRecogParam(), this);
        }
        recognizer.feedAudio(data, spect_result, true, true);
        return restartVadIfContinuous();
    }

    public boolean onSpeechDataEnd() {
        log.printInfo("speech data end");
        return false;
    }

    public boolean onSpeechEnd(byte[] data, SpectResult spect_result) {
        log.printInfo("speech end");
        if (config.isVadEnabled())
            callback.sendVoiceEnd();
        // Relies on the engine created by the earlier begin event.
        recognizer.feedAudio(data, spect_result, false, true);
        return restartVadIfContinuous();
    }

    public boolean onSpeechProgress(byte[] data, SpectResult spect_result) {
        log.printInfo("speech progress");
        recognizer.feedAudio(data, spect_result, false, false);
        return true;
    }

    public boolean onSpeechNoBegin() {
        log.printInfo("speech no begin");
        return true;
    }

    public boolean onSpeechBegin(byte[] data, SpectResult spect_result) {
        callback.sendVoiceBegin();

        if (!isRecognizing()) {
            log.printInfo("recoginizer start");
            recognizer = new RecogEngine(config.getRecogParam(), this);
        }
        recognizer.feedAudio(data, spect_result, true, false);
        return true;
    }

    protected synchronized boolean startRecorder() {
        log.printInfo("recorder start");
        // Any state other than NONE counts as failure; VAD is initialized only after the recorder
        // has started.
        if (recorder.start(callback, config.getRecordConfig()) != RecordState.NONE) {
            callback.sendError(ErrorCode.RECORDER_DEVICE_START_FAILED);
            log.printInfo("leave thread");
            return false;
        }
        else {
            callback.sendRecordStart();
        }

        log.printInfo("detecter start");
        vad.init(config.getEngineSettings());

        return true;
    }

    /**
     * Called from several exits, so onRecordEnd is sent only while the recorder is still running.
     * Synchronized so the worker thread and stopRecord() cannot both send it.
     */
    protected synchronized void stopRecorder() {
        if (recorder.isStopped())
            log.printInfo("Recorder Stoped");
        else {
            log.printInfo("Recorder Stop");
            callback.sendRecordEnd();

            recorder.stop();
        }
    }

    protected boolean isCancelled() {
        return cancelled;
    }

    protected void endTask() {
        // Runs on every exit path, so the engine is destroyed once and onFinish is sent at the end
        // whether or not any speech was recognized.
        stopRecorder();

        if (isRecognizing()){
            recognizer.destroy();
            recognizer = null;
        }
        else {
            // No engine means no speech-begin event ever arrived during the session.
            log.printInfo("error:" + ErrorCode.RECORD_VOICE_NOT_ENOUGH);
            callback.sendError(ErrorCode.RECORD_VOICE_NOT_ENOUGH);
        }

        callback.sendFinish();
        log.printInfo("task finish");
    }

    /**
     * Precondition: recognizer is non-null; every caller checks isRecognizing first.
     */
    protected boolean isRecogFinished() {
        return recognizer.isTaskFinished();
    }

    protected boolean isRecognizing(){
        return recognizer != null;
    }

    protected boolean isStopRequested() {
        return stopRequested;
    }

    protected VadOutput readFrame() {
        byte[] data = recorder.waitAndDrain();

        // The recorder may return null; null is still passed to vad.process, but onRecording is
        // sent only for real data.
        if (data != null) {
            log.printInfo("read audio size:" + data.length);
            int volume = Utils.GetWavVolume(data);
            callback.sendRecording(data, volume);
        }

        VadOutput result = new VadOutput();
        vad.process(data, result);

        return result;
    }

    @Override
    public void onError(ErrorCode code) {
        callback.sendError(code);
    }

    @Override
    public void onResult(UnderstanderResult result) {
        callback.sendResult(result);
    }

    @Override
    public void onVadRecording(byte[] data, boolean begin, boolean end, long time) {
        callback.sendVadRecording(data, begin, end, time);
    }
}
