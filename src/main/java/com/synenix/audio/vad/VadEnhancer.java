/*
 * Runs voice activity detection over a stream of audio packets and reports when speech begins,
 * continues and ends. Each process call computes spectral features for the packet with
 * SpectProcessor, then passes them to the native detector with the shared tuning and the packet
 * position. Until a start is found, packets and features are buffered, so the begin event can
 * return everything from ten frames before the start. The native engine is set up once per class
 * through init and torn down by release.
 */
package com.synenix.audio.vad;

import com.synenix.audio.spect.SpectProcessor;
import com.synenix.audio.spect.SpectResult;
import com.synenix.common.LeleLog;
import com.synenix.common.Utils;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.helper.InitListener;
import com.synenix.sdk.helper.VadEnhancerInitParam;
import com.synenix.sdk.proguard.VadConfig;
import com.synenix.sdk.proguard.VadOutput;

import java.util.ArrayList;
import java.util.List;

public class VadEnhancer {
	private static LeleLog mLog = LeleLog.getLogger(VadEnhancer.class.getSimpleName());
	private static boolean jniLoadSuccess = false;
	private static boolean jniInit = false;
	private static VadEnhancerInitParam initParam = null;
	private int packtype = FIRST_PACK;
	private ArrayList<byte[]> wavList = new ArrayList<byte[]>();
	private int wavLen = 0;
	private ArrayList<SpectResult> spectList = new ArrayList<SpectResult>();
	/**
	 * This is 960000 bytes; at the 32 bytes per millisecond the performance log assumes, it is the
	 * 30 s named in the overflow message.
	 */
	private static int MAX_SESSION_AUDIO_SIZE = 1000 * 30 *  2 * 16;
	private static final int FIRST_PACK = 0;
	private static final int INTERMEDIATE_PACK = 1;
	private static final int LAST_PACK = 2;
	private static final int JNI_FUNCTIONAL_WORD_SPOTTED = 1;
	private static final int JNI_WAKEUP_WORD_SPOTTED = 2;
	private static final int JNI_UFO_SPOTTED = 3;
	private static final int JNI_KEYWORD_UNSPOTTED = 0;
	private final static int JNI_OK = 0;
	private final static int JNI_FAILED = 1;
	static {
		jniLoadSuccess = Utils.LoadJniLibraryCatchException("vad");
		// vadEnhancerParam is declared further down without an initializer, so the object created
		// here is the one all instances share.
		vadEnhancerParam = new VadEnhancerParam();
	}
	
	private final static int StartPositionDelayFrames = 10; // 向前延时10帧
	
	private SpectProcessor spectProcessor = null;
	
	private int packType = FIRST_PACK;
	private int start = -1;
	private int end = -1;
	private int featureNumbers = 0;
	private ArrayList<byte[]> audioList = new ArrayList<byte[]>();
	private ArrayList<float[]> featureList = new ArrayList<float[]>();
	private static VadEnhancerParam vadEnhancerParam;
	
	private static native int initJni(List<byte[]> list_res, VadEnhancerInitParam initParam);
	private static native int releaseJni();
	private static native int processJni(float[] feature, int feature_cols, int rows, float[] gd_pitch, int pitch_rows, int packType, VadEnhancerParam vadEnhancerParam, VadEnhancerResult result);
	public VadEnhancer() {
		packType = FIRST_PACK;
		spectProcessor = new SpectProcessor();
	}
	
	/**
	 * Only a return of exactly JNI_FAILED counts as failure; any other value from initJni marks
	 * the engine ready. The listener, which must not be null, is called once on each path.
	 */
	public static synchronized void init(List<byte[]> list_res, VadEnhancerInitParam param, InitListener listener) {
		if (!jniLoadSuccess) {
			listener.OnInit(ErrorCode.JNILIB_LOAD_FAILED);
			mLog.printDebug("----> jniLoadSuccess  is false");
			return;
		}
		
		initParam = param;
		int nRet = initJni(list_res, initParam);
		if (nRet == JNI_FAILED) {
			listener.OnInit(ErrorCode.LOCAL_ENGINE_INIT_FAILED);
			mLog.printDebug("----> initJni  is failed");
			return;
		}
		
		jniInit = true;

		listener.OnInit(ErrorCode.NONE);
	}
	
	/**
	 * Because the parameter object is static, this changes the tuning for every instance at once.
	 */
	public static void updateVadEnhancerParam(String param)
	{
		vadEnhancerParam.updateByString(param);
	}
	
	public static synchronized void release() {
		if (jniInit) {
			releaseJni();
			jniInit = false;
		}
	}
	
	/**
	 * Also puts packType back to FIRST_PACK, so the next process call starts a new native session.
	 */
	public void reset() {
		packType = FIRST_PACK;
		wavLen = 0;
		audioList.clear();
		featureList.clear();
		start = -1;
		end = -1;
		return;
	}
	
	public void process(byte[] audio, VadConfig config, VadOutput output) {
		if (packType == FIRST_PACK) {
			// 开始鉴别
			reset();
		}
		
		if (audio != null) {
			wavLen += audio.length;
			// Past the size cap, a started utterance is closed with an END that carries no audio,
			// while a session with no start is dropped without output; either way the next call
			// begins afresh.
			if (wavLen > MAX_SESSION_AUDIO_SIZE) {
				mLog.printDebug("session wav len(" + wavLen + ") > max feed size(30s)");
				
				if (isFindBegin()) {
					output.setState(VadOutput.VadState.VAD_SPEECH_END);
					output.setAudio(null);
					output.setSpectResult(null);
				}
				
				reset();
				return;
			}
		}
		
		SpectResult spectResult = new SpectResult();
		// 频谱预处理
		long start_time = System.currentTimeMillis();
		spectProcessor.process(audio, packType, spectResult);
		mLog.performancePrint("spectprocess audio " + (audio == null ? 0 : audio.length)/32 + "ms after time " + (System.currentTimeMillis() - start_time) + " ms");
		mLog.printDebug("spect:" + spectResult.getFeatureNumbers() + "*" + spectResult.getFrameNumbers());
		
		// Only packets before the start are buffered, because after it each packet's audio and
		// features go straight into output.
		if (!isFindBegin()) {
			audioList.add(audio);
			featureList.add(spectResult.getFeature());
		}
		
		// 语音增强
		VadEnhancerResult result = new VadEnhancerResult();
		int ret = processJni(spectResult.getFeature(), spectResult.getFeatureNumbers(), spectResult.getFrameNumbers(),
				spectResult.getGdPitchList(), spectResult.getGdParamFrameNumbers(),
				packType, vadEnhancerParam, result);
		mLog.performancePrint("vadprocess audio " + (audio == null ? 0 : audio.length)/32 + "ms after time " + (System.currentTimeMillis() - start_time) + " ms with param(" + vadEnhancerParam.toString() + ")");
		// 处理失败时结束本次会话
		if (ret != JNI_OK) {
			// Unlike the size-cap case, the END here carries this packet's audio and features.
			if (isFindBegin()) {
				output.setState(VadOutput.VadState.VAD_SPEECH_END);
				output.setAudio(audio);
				output.setSpectResult(spectResult);
			}
			
			reset();				
			return;
		}
		
		mLog.printDebug("vad:" + result.getStart() + "-" + result.getEnd());
		// featureNumbers is taken from the first successful packet and used to turn frame indexes
		// into offsets in the buffered features.
		if (packType == FIRST_PACK) {
			packType = INTERMEDIATE_PACK;
			featureNumbers = spectResult.getFeatureNumbers();
		}
		
		VadOutput.VadState state = VadOutput.VadState.VAD_SPEECH_NO_BEGIN;
		if (isFindBegin()) {
			state = VadOutput.VadState.VAD_SPEECH_PROGRESS;
		} else {
			// On a start, output gets the buffered data trimmed to begin ten frames early, and the
			// method returns before it reads any end index in the same result.
			if (result.getStart() != -1) {
				start = result.getStart() ;
				output.setState(VadOutput.VadState.VAD_SPEECH_BEGIN);
				output.setAudio(getAudioIfFindBegin());
				output.setSpectResult(getFeatureIfFindBegin());
				return;
			}
		}
		
		// An end index sets the state to END, and the output carries only this packet. Start stays
		// set, so nothing more is buffered until reset.
		if (result.getEnd() != -1) {
			end = result.getEnd();
			if (state == VadOutput.VadState.VAD_SPEECH_BEGIN) {
				output.setState(VadOutput.VadState.VAD_SPEECH_BEGIN_END_SYNC);
				output.setAudio(getAudioIfFindBegin());
				output.setSpectResult(getFeatureIfFindBegin());
				return;
			}
			state = VadOutput.VadState.VAD_SPEECH_END;
		}
		
		output.setState(state);
		output.setAudio(audio);
		output.setSpectResult(spectResult);
		return;
	}
	
	private boolean isFindBegin() {
		return start != -1;
	}
	
	/**
	 * With start = 25 and featureNumbers = 40, the copy begins (25 - 10) * 40 = 600 values in; a
	 * start of 10 or less keeps every buffered frame. The buffer is cleared afterwards.
	 */
	private SpectResult getFeatureIfFindBegin() {
		float[] allFeature = Utils.combineFloatArrayList(featureList);
		int start_pos = 0;
		if (start - StartPositionDelayFrames > 0) {
			start_pos = (start - StartPositionDelayFrames) * featureNumbers;
		}
		
		float[] feature = new float[allFeature.length - start_pos];
		System.arraycopy(allFeature, start_pos, feature, 0, allFeature.length-start_pos);
		featureList.clear();
		SpectResult spectResult = new SpectResult();
		spectResult.setFeatureNumbers(featureNumbers);
		spectResult.setFrameNumbers((allFeature.length-start_pos) / featureNumbers);
		spectResult.setFeature(feature);
		return spectResult;
	}
	
	/**
	 * Uses 320 bytes per frame, which is 10 ms at 32 bytes per millisecond, so start = 25 drops
	 * the first 4800 bytes.
	 */
	private byte[] getAudioIfFindBegin() {
		byte[] allAudio = Utils.combineByteArrayList(audioList);
		int start_pos = 0;
		if (start - StartPositionDelayFrames > 0) {
			start_pos = (start - StartPositionDelayFrames) * 320;
		}
		byte[] audio = new byte[allAudio.length - start_pos];
		System.arraycopy(allAudio, start_pos, audio, 0, allAudio.length-start_pos);
		audioList.clear();

		return audio;
	}
}
