/*
 * Decides frame by frame whether 16-bit audio holds speech by comparing a smoothed log energy with
 * a tracked noise floor. countSpeechFrames steps through frames frameStride samples apart and runs
 * processFrame on each. processFrame gets the frame's dB energy from frameEnergyDb, updates the
 * smoothed energy, the floor and the flag, then adds to the totals in updateStats. State carries
 * across frames and calls until reset, so frames must arrive in stream order.
 */
package com.synenix.sdk.proguard;

class EnergyVad {
    private boolean initialized = false;      // 是否已经处理过
    private boolean speechFlag = false;         // 当前帧是否是语音帧
    private double smoothedEnergy = 0;   // 平滑后的能量
    /**
     * This is above the roughly 90 dB a full-scale 16-bit frame can reach, so the first frame
     * above the threshold replaces it.
     */
    private double noiseFloor = 300;    // 估计噪声能量

    private int silenceFrames;                // 用于统计寂静状态下的总帧数
    private int speechFrames;             // 用于统计语音状态下的总帧数
    private double silenceEnergySum;   // 静音部分的总能量
    private double speechEnergySum;    // 语音部分的总能量

    private int frameLength;    // 视窗大小
    private int frameStride;    // 帧移
    private double floorRise;    // 噪声能量xr (地板能量)调升速率
    private double speechMargin;    // 语音能量和噪声能量的能量差门限
    private double energyThreshold; // 过小的能量的帧数将被忽略 忽略门限
    private double smoothAlpha;     // 平滑因子


    public EnergyVad(int length, int stride, double raise, double margin, double threshold, double alpha){
        frameLength = length;
        frameStride = stride;
        floorRise = raise;
        speechMargin = margin;
        energyThreshold = threshold;
        smoothAlpha = alpha;

        reset();
    }

    /// 初始化重置
    public void reset(){
        smoothedEnergy = 0.0;
        noiseFloor = 300.0;
        initialized = false;
        speechFlag = false;
        resetCounters();
    }

    /// 据音频数据，判断声音帧数量
    /// @param 音频数据
    /// @param unit_samples - 当前帧的起始位置
    /// @param sampleCount - 全部数据的采样数量
    /// @param frames_num 帧数量
    public int countSpeechFrames(short signal[], int unit_samples, int sampleCount, int framesNum) {
        int num = 0;
        int unit = unit_samples;
        for (int i = 0; i < framesNum; ++i) {
            if (isSpeech(signal, unit, sampleCount))
            {
                num++;
            }
            unit += frameStride;
        }

        return num;
    }

    /// 重置标志，为下一轮分析做准备
    protected void resetCounters(){
        	// Frame counts start at 1, not 0.
        	silenceFrames = 1;
			speechFrames = 1;
			silenceEnergySum = 0.0;
			speechEnergySum = 0.0;
    }

    /// 判断是否有语音，（简化的版本）
    protected boolean isSpeech(short[] signal, int unit_start, int sampleCount) {
        processFrame(signal, unit_start, sampleCount);

        return speechFlag;
    }

    /// 判断是否有语音，并完成相关更新
    /// @param signal - 音频数据
    /// @param unit_start - 当前帧的起始位置
    /// @param sampleCount - 全部数据的采样数量
    protected void processFrame(short[] signal, int unit_start, int sampleCount)
    {
        double energy = frameEnergyDb(signal, unit_start, sampleCount);        // 当前能量
        double diff = 0.0;   // 信号能量与噪声能量差
        speechFlag = false;

        // Frames at or below the threshold leave the energies and floor as they are and count as
        // silence. Otherwise, with smoothAlpha 8, a previous 40 dB and a new 49 dB blend to
        // (8*40+49)/9 = 41 dB.
        if (energy > energyThreshold) // 能量超过忽略门限
				{
            // 初次计算平均能量时，直接使用当前能量
            smoothedEnergy = initialized ? (smoothAlpha* smoothedEnergy + energy) / (smoothAlpha + 1) : energy;
            // 更新噪声能量 nf （噪声地板能量）
            if (energy < noiseFloor)
            {
                // The floor drops at once to a quieter frame but only creeps toward louder ones:
                // with floorRise 0.0025, a 40 dB floor and a 60 dB frame give 40.05 dB.
                noiseFloor = energy;
            }
            else if (energy > noiseFloor)
            {
                noiseFloor = noiseFloor + (energy - noiseFloor) * floorRise;
            }

            // Keeps smoothedEnergy at or above the floor, so diff is never negative.
            if (smoothedEnergy < noiseFloor)  // 正常情况不会这样
            {
                smoothedEnergy = noiseFloor;
            }

            //差能量超过预设参数是，判为有声音
            diff = smoothedEnergy - noiseFloor;
            // For example, a smoothed 52 dB over a 40 dB floor with margin 10 is speech.
            if (diff > speechMargin)
            {
                speechFlag = true;
            }
        }
        initialized = true;

        updateStats(speechFlag);   // 记录能量统计数据
    }

    /// 记录能量统计数据
    /// @param speech_flag - 当前是否有语音
    protected void updateStats(boolean speech_flag)
    {
        if (speech_flag)
				{
            speechEnergySum += smoothedEnergy;
            ++speechFrames;
        }
				else
				{
            silenceEnergySum += noiseFloor;
            ++silenceFrames;
        }
    }

    /// 计算信号的对数能量
    /// @param signal - 音频数据
    /// @param unit_start - 当前帧的起始位置
    protected double frameEnergyDb(short[] signal, int unit_start, int sampleCount) {
        int len = frameLength;

        // Reads at most frameLength samples, stopping at sampleCount.
        double energy = 0;

        // 计算 x^2 求和
        for (int i = unit_start; i < sampleCount && (i-unit_start)<len; ++i) {
            energy += signal[i] * signal[i];
        }

        // Divides by frameLength even for a short frame. Means of 1 or less give 0 dB, and
        // amplitude 100 throughout gives 40 dB.
        energy /= len;      // 平均每点的能量

        // 对数能量 10log10(N)
        return 10 * Math.log10((energy > 1) ? energy : 1.0);
    }
}
