/*
 * Base class for recognition tasks that regroups incoming audio and spectral features into work
 * packages before handing them to the subclass's recogWav. recog caches each chunk and sends the
 * cache once it reaches the minimum size that isFirstPackage selects (MIN_FIRST_WORK_PACKAGE_SIZE
 * or MIN_PROGRESS_WORK_PACKAGE_SIZE bytes). Anything over MAX_WORK_PACKAGE_SIZE is split into a
 * 32000-byte package plus a remainder that is handled recursively. start resets the listener and
 * the caches for a new session, and ReturnError reports to the listener and then cancels. recog is
 * synchronized, so only one caller at a time touches the caches.
 */
package com.synenix.sdk.proguard;

import com.synenix.audio.recog.RecogListener;
import com.synenix.audio.recog.RecogParam;
import com.synenix.audio.spect.SpectResult;
import com.synenix.common.LeleLog;
import com.synenix.common.Utils;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.speech.UnderstanderResult;

import java.util.ArrayList;

public abstract class RecogTask {
	
	private static LeleLog mLog = LeleLog.getLogger(RecogTask.class.getSimpleName());
	public static final int kErrorNone = 0;
	public static final int kErrorFailed = -1;

	public static final int MIN_FIRST_WORK_PACKAGE_SIZE = 16000;
	public static final int MIN_PROGRESS_WORK_PACKAGE_SIZE = 8000;
	public static final int MAX_WORK_PACKAGE_SIZE = 32000;

	/**
	 * Cleared by start; while set, canCallBack suppresses listener callbacks.
	 */
	public boolean termination = false;
	
	public RecogListener listener = null;	
	public RecogParam param = new RecogParam();

	/**
	 * Audio chunks not yet sent to recogWav; they are concatenated on each recog call.
	 */
	private ArrayList<byte[]> audioList = new ArrayList<byte[]>();	
	/**
	 * Feature arrays matching audioList, kept only when the param asks for recognition with spect.
	 */
	private ArrayList<float[]> featureList = new ArrayList<float[]>();

	/**
	 * Features per frame, taken from the first valid spect and used to turn feature lengths into
	 * frame counts.
	 */
	int featureNumbers = 0;
	
	public abstract void recogWav(byte[] wav,int sampleOffset, int sampleCount, SpectResult spect, boolean isLast, long time);
	public abstract boolean isFirstPackage();
	
	public abstract boolean IsTaskTermination();

	public abstract void cancel();
	
	/**
	 * Resets per-session state. It always returns kErrorNone, which RecogEngine.startTask treats as
	 * success.
	 */
	public int start(RecogParam param,RecogListener listener) {
		this.listener = listener;
		this.termination = false;
		this.param = param;

		this.audioList.clear();
		this.featureList.clear();

		return kErrorNone;
	}
	
	/**
	 * The listener is told only while canCallBack holds, but cancel runs either way.
	 */
	public void ReturnError( ErrorCode errorCode){
		if (canCallBack() ) {
			listener.onError(errorCode);
		}
		this.cancel();
	}
	protected void ReturnResult(UnderstanderResult result) {
	}
	protected boolean canCallBack(){
		if (listener!=null&&!termination) {
			return true;
		}
		return false;
	}

	/**
	 * Checks that the range [sampleOffset, sampleOffset + sampleCount) lies inside data. For a
	 * 100-byte array, offset 90 with count 10 passes, while count 11 fails.
	 */
	public boolean isValidByteArray(byte[] data,int sampleOffset, int sampleCount){
		
		if (data ==null||sampleOffset<0||sampleOffset>data.length
				||sampleCount<0||sampleCount>data.length-sampleOffset) {
			return false;
		}
		return true;
	}

	/**
	 * The caches grow on each call and are cleared only once their contents have been passed to
	 * recogWav. Chunks below the threshold stay cached until a later call or a last chunk flushes
	 * them.
	 */
	public synchronized void recog(byte[] wav, SpectResult spect, boolean isLast, long time) {
		if (IsTaskTermination()) {
			return;
		}

		//将audiolist和featurelist分别合并成一个整段，如果数据超过32000，则截取前32000，剩余的重新递归调用;不够MIN_PROGRESS_WORK_PACKAGE_SIZE/MIN_FIRST_WORK_PACKAGE_SIZE交给下一个分包处理
		/************************ cache ****************************/
		audioList.add(wav);

		// Stays empty, with no feature set, when spect is off or no features have been cached.
		SpectResult combinedSpect = new SpectResult();

		if (param.isRecogWithSpect()) {
			if (spect != null && spect.isValid()) {
				featureList.add(spect.getFeature());
				if (featureNumbers==0) {
					featureNumbers = spect.getFeatureNumbers();
				}
			}

			float[] combinedFeature = Utils.combineFloatArrayList(featureList);
			if (combinedFeature!= null && featureNumbers>0) {
				combinedSpect.setFeature(combinedFeature);
				combinedSpect.setFeatureNumbers(featureNumbers);
				// Integer division. For example, 4100 floats at 40 features per frame give 102
				// frames.
				combinedSpect.setFrameNumbers(combinedFeature.length/featureNumbers);
			}
		}

		byte[] combinedWav = null;

		combinedWav = Utils.combineByteArrayList(audioList);
		/*********************** handle ***********************/
		//数据总长度不足，缓存数据，交给下一个processdata处理
		if(this.isFirstPackage()){
			if (combinedWav!=null && combinedWav.length<MIN_FIRST_WORK_PACKAGE_SIZE) {
				mLog.printDebug("isFirstPackage < "+MIN_FIRST_WORK_PACKAGE_SIZE);
				// A short last package is still sent, then RECORD_VOICE_NOT_ENOUGH is reported and
				// the task is cancelled.
				if (isLast) {
					this.recogWav(combinedWav,0,combinedWav.length,combinedSpect, isLast, time);	
					ReturnError(ErrorCode.RECORD_VOICE_NOT_ENOUGH);
					audioList.clear();
					featureList.clear();
					return;
				} else {
					return;
				}
			}
		}else if(combinedWav!=null&&combinedWav.length < MIN_PROGRESS_WORK_PACKAGE_SIZE){
			mLog.printDebug("notFirstPackage < "+MIN_PROGRESS_WORK_PACKAGE_SIZE);
			// For later packages, a short last chunk is sent as is, with no error.
			if (isLast) {
				this.recogWav(combinedWav,0,combinedWav.length,combinedSpect, isLast, time);
				audioList.clear();
				featureList.clear();
				return;
			} else {
				return;
			}
		}
		
		//音频过长，32000分包处理，有spect则分包的fearture，剩余的音频递归调用recog
		if (combinedWav!=null && combinedWav.length > MAX_WORK_PACKAGE_SIZE) {
			//current recog
			audioList.clear();
			featureList.clear();

			mLog.printDebug("Package > "+MAX_WORK_PACKAGE_SIZE);

			int nCurRecogFeatureSize = 0;
			int remainingFeatureSize = 0;
			byte[] remainingAudio = null;
			SpectResult curRecogSpect = null;
			//audio
			if (param.isRecogWithSpect() && combinedSpect.isValid()&&this.featureNumbers>0) {
				// 100 frames of features go with the first 32000 bytes. For example, at 40
				// features per frame, 4000 floats go now and the rest travel with the remainder,
				// capped at what is cached.
				nCurRecogFeatureSize = 100 * featureNumbers;
				if (nCurRecogFeatureSize>combinedSpect.getFeature().length) {
					nCurRecogFeatureSize = combinedSpect.getFeature().length;
				}
				remainingFeatureSize = combinedSpect.getFeature().length - nCurRecogFeatureSize;
				//spect
				curRecogSpect = new SpectResult();
				curRecogSpect.setFeatureNumbers(this.featureNumbers);
				curRecogSpect.setFrameNumbers(nCurRecogFeatureSize/this.featureNumbers);
				float[] curRecogFeature = new float[nCurRecogFeatureSize];
				System.arraycopy(combinedSpect.getFeature(), 0, curRecogFeature, 0, nCurRecogFeatureSize);
				curRecogSpect.setFeature(curRecogFeature);
				
				// The split-off package is never marked last, because the remainder still follows.
				this.recogWav(combinedWav,0,MAX_WORK_PACKAGE_SIZE, curRecogSpect, false, time);	
				curRecogSpect =null;
				curRecogFeature = null;
			} else {
				this.recogWav(combinedWav,0,MAX_WORK_PACKAGE_SIZE, null, false, time);	
			}
			
			int remainingAudioSize = combinedWav.length-MAX_WORK_PACKAGE_SIZE;
			if (remainingAudioSize>0) {
				remainingAudio = new byte[remainingAudioSize];
				System.arraycopy(combinedWav, MAX_WORK_PACKAGE_SIZE, remainingAudio, 0, remainingAudioSize);
			}else {
				remainingAudio = null;
			}

			if (remainingFeatureSize>0) {
				//spect rest
				SpectResult restSpect = new SpectResult();
				float[] restFeature = new float[remainingFeatureSize];
				System.arraycopy(combinedSpect.getFeature(), nCurRecogFeatureSize, restFeature, 0, remainingFeatureSize);
				restSpect.setFeatureNumbers(this.featureNumbers);
				restSpect.setFrameNumbers(remainingFeatureSize/this.featureNumbers);
				restSpect.setFeature(restFeature);

				// For example, 70000 cached bytes send 32000 here, then the recursion sends
				// another 32000. The final 6000 stays cached, since it is below either minimum,
				// unless isLast is set, in which case it is sent.
				recog(remainingAudio, restSpect, isLast, time);
				restFeature = null;
				restSpect =null;
			} else {
				recog(remainingAudio, null, isLast, time);
			}
			remainingAudio = null;
			// The recursive call has sent or cached the remainder; clearing below would drop it.
			return;
		}
		else{
			
			// Reached when the cache lies between the minimum and 32000 bytes, and the whole of it
			// is sent with the caller's isLast.
			this.recogWav(combinedWav,0,combinedWav==null?0:combinedWav.length, combinedSpect, isLast, time);

		}
		
		/*********************** release ***********************/
		combinedWav = null;
		combinedSpect = null;
//		队列为空，必须处理完所有音频，recog返回之后才能清list ，list的数据已经被传递下去
		audioList.clear();
		featureList.clear();
	}

}
