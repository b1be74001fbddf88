/*
 * Turns a stream of 16-bit PCM frames into speech states and the audio to pass on. init builds a
 * VadPipeline from a VadConfig and must come before process, which reads both. Each process call
 * feeds one frame to the pipeline and picks a VadOutput state. It then hands on nothing, the audio
 * buffered since just before speech began, or the frame itself. Once an end, data-end or timeout
 * state is reached, detection stops and that state repeats until init.
 */
package com.synenix.sdk.proguard;

import com.synenix.audio.vad.VadEnhancer;
import com.synenix.common.LeleLog;
import com.synenix.common.Utils;

import java.util.ArrayList;

public class VadProcessor {
    private VadPipeline detector;
    private boolean speechStarted;          //是否有后续音频
    private VadOutput.VadState vadState;

    /**
     * These are pipeline byte offsets counted from init, where pendingFrames also starts, so the
     * begin offset indexes the merged buffer directly.
     */
    int speechBeginOffset;                  //开始吐结果的偏移量
    int speechEndOffset;                        //VAD found point of end

    private VadEnhancer enhancer = null;

    private VadConfig config = null;

    private ArrayList<byte[]> pendingFrames = new ArrayList<byte[]>();

    private static LeleLog log = LeleLog.getLogger(VadProcessor.class.getSimpleName());

    public VadProcessor(){
        detector = null;
        speechStarted = false;
        vadState = VadOutput.VadState.VAD_SPEECH_NO_BEGIN;
        speechBeginOffset = -1;
        speechEndOffset = -1;
    }

    public ProcessResult init(VadConfig vadConfig){
        if(vadConfig == null){
            return ProcessResult.PARAM_INVALID;
        }

        config = vadConfig;

        int sampleBits = 0;
        int sampleRate = 0;
        if(vadConfig.getAudioFormat() == VadConfig.AudioFormat.AUDIO_FORMAT_PCM16K16BIT){
            sampleBits = 16;
            sampleRate = 16000;
        }else if (vadConfig.getAudioFormat() == VadConfig.AudioFormat.AUDIO_FORMAT_PCM8K16BIT){
            sampleBits = 16;
            sampleRate = 8000;
        }

        // 毫秒换算为10ms单位的帧数，向上取整
        int endFrames = (vadConfig.getEndSilenceMs() + 9)/ 10;
        int eagerFrames = (vadConfig.getMaxBeginWaitMs() + 9)/ 10;

        if(detector != null){
            detector = null;
        }

        // Frames are 130 ms long and 10 ms apart (2080 and 160 samples at 16 kHz), 13 to a block.
        // The floor rises at 0.0025, the sensitivity is the dB margin, the energy threshold is 0
        // and the smoothing weight is 8.
        detector = new VadPipeline(sampleBits, sampleRate, eagerFrames, endFrames, (int)(0.13*sampleRate), (int)(0.01*sampleRate), 13, 0.0025, vadConfig.getSensitivity(), 0.0, 8);

        speechStarted = false;
        vadState = VadOutput.VadState.VAD_SPEECH_NO_BEGIN;
        speechBeginOffset = -1;
        speechEndOffset = -1;

        pendingFrames.clear();

        enhancer  = null;

        return ProcessResult.NONE;
    }

    private boolean hasBufferedAudio() {
        return isSpeechStarted() || pendingFrames.size() != 0;
    }

    //返回给调用者的buffer只能有一份音频数据，有可能没有数据，或者等于给定的frame，不会对给定(frame)进行修改，
    public synchronized ProcessResult process(byte[] frame, VadOutput output){
        if(!Utils.IsValidPcm(frame) || output == null){
            return ProcessResult.PARAM_INVALID;
        }

        // An empty frame marks the end of data and is accepted only when speech has started or
        // frames are buffered.
        if(!hasBufferedAudio() && (frame == null || frame.length == 0)){
            return ProcessResult.PARAM_INVALID;
        }

        output.setState(VadOutput.VadState.VAD_SPEECH_NO_BEGIN);
        VadOutput.VadState newstate = VadOutput.VadState.VAD_SPEECH_NO_BEGIN;

        //不分析vad直接吐结果
        if (!config.isVadEnabled() && isSpeechStarted()){
            output.setState(VadOutput.VadState.VAD_SPEECH_PROGRESS);
            output.setAudio(frame);
            if (frame == null || frame.length == 0){
                //数据没了就返回结束事件
                output.setState(VadOutput.VadState.VAD_SPEECH_DATA_END);
            }

            return ProcessResult.NONE;
        }


        if(isSpeechStarted()){
            newstate = VadOutput.VadState.VAD_SPEECH_PROGRESS;
        }else{
            //缓存frame，因为后续可能会对frame进行改动
            pendingFrames.add(frame);
        }

        // Setting DATA_END here makes the check below skip the pipeline, so an empty frame never
        // reaches it.
        if(frame == null || frame.length == 0){
            //音频数据结束
            vadState = VadOutput.VadState.VAD_SPEECH_DATA_END;
        }

        if(isVadEnded()){
            //到结束事件了，不再进行分析
            newstate = vadState;
        }else{

            //启动vad判断
            VadResult result =  detector.processBytes(frame);
            speechEndOffset = result.getEndOffset();


            // result.isBegin stays true on later calls, so speechStarted makes BEGIN appear once.
            if (result.isBegin() && !this.speechStarted){ //第一次获取到vad开始事件
                speechStarted = true;
                speechBeginOffset = result.getBeginOffset();

                newstate = VadOutput.VadState.VAD_SPEECH_BEGIN;

                if (config.isEnhanceEnabled()) {
                    log.printInfo("vad find begin and new vadEnhancer");
                    enhancer = new VadEnhancer();
                }
            }

            if (result.isEnd()) {
                if (newstate == VadOutput.VadState.VAD_SPEECH_BEGIN){
                    // 开始端点和结束端点同时到达
                    newstate = VadOutput.VadState.VAD_SPEECH_BEGIN_END_SYNC;
                }else{
                    newstate = VadOutput.VadState.VAD_SPEECH_END;
                }
            }

            // A timeout overrides any earlier choice.
            if (result.isNoVoice()) {
                newstate = VadOutput.VadState.VAD_SPEECH_NO_VOICE;
            }
        }

        vadState = newstate;

        if (config.isEnhanceEnabled() && enhancer != null){
            enhancer.process(buildOutput(frame), config, output);
        }else{
            output.setState(newstate);
            output.setAudio(buildOutput(frame));
        }

        return ProcessResult.NONE;
    }


    private byte[] buildOutput(byte[] frame){
        byte[] output = null;

        // Before speech begins nothing is returned; the audio stays in pendingFrames.
        if(isSpeechStarted()){
            if(vadState == VadOutput.VadState.VAD_SPEECH_BEGIN || vadState == VadOutput.VadState.VAD_SPEECH_BEGIN_END_SYNC){
                //开始结果往前推3200字节
                byte[] merged = Utils.combineByteArrayList(pendingFrames);
                // Starts 3200 bytes (100 ms at 16 kHz) before the begin offset, clamped at 0. A
                // begin offset of 8320 with 12800 buffered bytes gives start 5120 and 7680 output
                // bytes.
                int startIndex = speechBeginOffset-3200;
                output = new byte[merged.length-(startIndex>0?startIndex:0)];
                System.arraycopy(merged, (startIndex>0?startIndex:0), output, 0, output.length);

                // After this, later calls return the frame alone.
                pendingFrames.clear();
            }else{
                output = frame;
            }
        }

        return output;
    }

    /**
     * Any of these states stops further detection until init.
     */
    private boolean isVadEnded(){
        return vadState==VadOutput.VadState.VAD_SPEECH_END
                || vadState==VadOutput.VadState.VAD_SPEECH_DATA_END
                || vadState==VadOutput.VadState.VAD_SPEECH_NO_VOICE;
    }

    private boolean isSpeechStarted(){
        return speechStarted;
    }
}
