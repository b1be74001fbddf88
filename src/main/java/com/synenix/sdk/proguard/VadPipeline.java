/*
 * Splits 16-bit PCM into blocks of framesPerBlock frames and decides block by block whether speech
 * has started, ended or never come. processBytes decodes little-endian bytes and calls
 * detectSpeech. detectSpeech puts held samples in front, asks EnergyVad how many frames in each
 * block are speech, and updates flags that persist across calls until reset. Samples short of a
 * whole block wait in pendingSamples, and the tail of analysed audio is kept in lookbackSamples.
 */
package com.synenix.sdk.proguard;

class VadPipeline {

    /**
     * Both limits are in frames and are compared with silenceRun, which grows by framesPerBlock
     * for each silent block.
     */
    private int startFrames;     // 开始前允许的最大静音帧数，超过则判为无声音
    private int endFrames;       // VAD检测结束状态 进入 VAD_SPEECH_END 状态所需的连续帧数

    private boolean inSpeech;      // VAD检测开始，状态为VAD_SPEECH_PROGRESS时，inSpeech为true
    private boolean endDetected;   // VAD检测结束，状态为VAD_SPEECH_END时，为true
    private boolean timedOut;
    /**
     * Counts the bytes covered by analysed blocks since reset; VadResult offsets come from it.
     */
    private int bytesProcessed;


    private int silenceRun;        // 从上一个语音帧开始 所经过的非语音帧的数目

    private int frameLength;

    private int frameStride;
    private int framesPerBlock;
    private short[] pendingSamples;
    private short[] lookbackSamples;
    private int lookbackLength;

    private EnergyVad energyVad;

    private double floorRiseRate;
    private double speechMargin;
    private double energyThreshold;
    private int smoothAlpha;

    public VadPipeline(int sampleSizeBits, int sampleRate, int maxWaitFrames, int maxEndFrames, int frameLength , int frameStride, int framesPerBlock, double floorRiseRate, double speechMargin, double energyThreshold, int smoothAlpha){
        this.startFrames = maxWaitFrames;
        this.endFrames = maxEndFrames;
        this.frameLength = frameLength;
        this.frameStride = frameStride;
        this.framesPerBlock = framesPerBlock;
        this.floorRiseRate = floorRiseRate;
        
        this.speechMargin = speechMargin;
        this.energyThreshold = energyThreshold;

        this.smoothAlpha = smoothAlpha;

        this.energyVad = new EnergyVad(this.frameLength, this.frameStride, this.floorRiseRate, this.speechMargin, this.energyThreshold, this.smoothAlpha);
        silenceRun = 0;
        inSpeech = false;
        endDetected = false;
        timedOut = false;
        // With VadProcessor's 16 kHz settings (stride 160, frame 2080) this is 29*160+2080 = 6720
        // samples.
        this.lookbackLength = 29*this.frameStride + this.frameLength;
        pendingSamples = null;
        lookbackSamples = null;
        reset();

    }

    /**
     * Keeps pendingSamples and lookbackSamples.
     */
    public void reset(){
        silenceRun = 0;
        inSpeech = false;
        endDetected = false;
        timedOut = false;
        energyVad.reset();
        bytesProcessed = 0;
    }

    // PCM 16bit 数据
    VadResult processBytes(byte[] buffer) {

        // PreProcess
        int block_samples = buffer.length / 2; // one sample take 2 byte
        // An odd last byte is dropped.
        short unit_buf[] = new short[block_samples];
        for (int i = 0; i < block_samples; ++i) {
            unit_buf[i] = readSample(buffer, i*2);    // one sample 2 byte
        }

        // Vad
        return detectSpeech(unit_buf);
    }

    short[] prependBuffered(short[] signal) {
        int bufferSize = 0;

        if (lookbackSamples != null) {
            bufferSize += lookbackSamples.length;
        }

        if (pendingSamples != null) {
            bufferSize += pendingSamples.length;
        }

        short[] buffered = new short[bufferSize + signal.length];
        int pos = 0;


        if (lookbackSamples != null) {
            System.arraycopy(lookbackSamples, 0, buffered, pos, lookbackSamples.length);
            pos += lookbackSamples.length;    // 下次拷贝的位置
        }

        if (pendingSamples != null) {
            System.arraycopy(pendingSamples, 0, buffered, pos, pendingSamples.length);
            pos += pendingSamples.length;
        }

        System.arraycopy(signal, 0, buffered, pos, signal.length);

        return buffered;
    }

    // 两个字节转变为short
    static short readSample(byte[] buffer, int bufferOffset) {
        // 按照小端方式转换
        return (short) (((buffer[(bufferOffset + 1)] << 8) | (buffer[bufferOffset] & 0xFF)) & 0xFFFF);
    }

    VadResult detectSpeech(short[] signal) {
        VadResult result = new VadResult();
        result.setValid(true);
        result.setEnd(false);
        int energy_frames = 0;  // 能量超过门限的帧数目
        int block_samples = 0;  // 一个区间的采样数

        int samples = 0;        // 循环使用的临时采样数
        int unit_start = 0;     // 区块开头相对于signal的偏移量
        int say = 0;            // 静音帧数

        // Prepend lookback samples and leftover samples
        signal = prependBuffered(signal);


        if (lookbackSamples == null)
				{
            samples = 0;
        }
				else
				{
            samples = lookbackSamples.length;
        }

        // number_of_blocks 区块数量
        int number_of_blocks = ((signal.length - samples - frameLength + frameStride) / frameStride) / framesPerBlock;

        // number_of_blocks counts whole frames past the lookback, so the last frame ends inside
        // the data, then whole blocks. With 6400 new samples, nothing held, frame 2080, stride 160
        // and 13 frames per block: (6400-2080+160)/160 = 28 frames, giving 2 blocks of 2080
        // samples and 2240 left over.
        unit_start = samples;
        for (int i = 0; i < number_of_blocks; ++i) {

            // Added before analysis so the begin offset is this block's start. A 16 kHz block is
            // 4160 bytes, so speech first found in the third block since reset gives 12480 - 4160
            // = 8320.
            bytesProcessed += framesPerBlock * frameStride * 2;

            energy_frames = energyVad.countSpeechFrames(signal, unit_start, signal.length, framesPerBlock);

            // More than half the frames must be speech: 7 of 13.
            if (energy_frames * 2 > (framesPerBlock))
						{
                //有声音，语音净空从0重新计数
                silenceRun = 0;
                if (!inSpeech)
								{
                    inSpeech = true;  //有声音
                    result.setBeginOffset(bytesProcessed - framesPerBlock * frameStride * 2);
                }
            }
            else
						{
                // Checked before this block's frames are added, and only while no speech has been
                // seen.
                if (!inSpeech && silenceRun > startFrames)
								{
                    //一直没有声音，超过开始超时时间，中断
                    timedOut = true; //有声音超时
                    break;
                }

                //一直没有声音，累加语音净空时间
                silenceRun += framesPerBlock;
                // With endFrames 80 and 13-frame blocks, the seventh silent block (91 frames) ends
                // speech. The end offset lies endFrames frames of bytes before the end of that
                // block: 80*160*2 = 25600 at 16 kHz.
                if (inSpeech && silenceRun > endFrames)
								{
                    //后面静音时间超出， 中断
                    endDetected = true;
                    result.setEndOffset(bytesProcessed - endFrames * frameStride * 2);
                    break;
                }
            }

            unit_start += framesPerBlock * frameStride; //下涵区块起始下标
        }

        pendingSamples = null;
        if (lookbackSamples == null) {
            samples = 0;
        } else {
            samples = lookbackSamples.length;

        }


        // These are the samples past the analysed blocks, e.g. the 2240 left over in the example
        // above.
        int pendingSize = signal.length - samples - (framesPerBlock * frameStride * number_of_blocks);
        // 将剩余非整个区块的采样 临时赋值 给pendingSamples
        if (pendingSize > 0)
				{
            pendingSamples = new short[pendingSize];
            System.arraycopy(signal, signal.length - pendingSize, pendingSamples, 0, pendingSize);
        }

        // A call with no whole block drops the lookback.
        lookbackSamples = null;

        if (number_of_blocks > 0)
				{
            // Keeps at most lookbackLength samples to place in front of the next call: those just
            // before the pending ones, which start after the prepended lookback (samples).
            int lookbackBegin = samples + (framesPerBlock * frameStride * number_of_blocks) - lookbackLength;
            // When fewer than lookbackLength samples reach up to the end of the analysed blocks,
            // all of them are kept: 4160 in the example.
            if (lookbackBegin > 0)
						{
                lookbackSamples = new short[lookbackLength];
                System.arraycopy(signal, lookbackBegin, lookbackSamples, 0, lookbackLength);
            }
						else
						{
                lookbackSamples = new short[samples + (framesPerBlock * frameStride * number_of_blocks)];
                System.arraycopy(signal, 0, lookbackSamples, 0, samples + (framesPerBlock * frameStride * number_of_blocks));
            }
        }

        // begin and noVoice come from persistent flags, so they stay true on later calls until
        // reset.
        result.setBegin(inSpeech);
        result.setEnd(endDetected);
        result.setNoVoice(timedOut);

        return result;
    }
}
