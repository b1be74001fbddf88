/*
 * Spots wakeup and functional words in a stream of audio packages using a native engine from the
 * "hey" library; init must succeed before start accepts a task. Each recogWav call takes features
 * from the caller or from the shared SpectProcessor and hands them, with packtype and the shared
 * HeyParam, to recogJni. packtype runs FIRST, INTERMEDIATE, LAST and returns to FIRST on reset,
 * while termination marks the task's end.
 */
package com.synenix.audio.recog;

import com.synenix.audio.spect.SpectProcessor;
import com.synenix.audio.spect.SpectResult;
import com.synenix.common.LeleLog;
import com.synenix.common.Utils;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.helper.InitListener;
import com.synenix.sdk.helper.WakeupInitParam;
import com.synenix.sdk.proguard.RecogTask;
import com.synenix.sdk.speech.UnderstanderResult;
import com.synenix.sdk.speech.WakeupWord;

import java.util.ArrayList;
import java.util.List;

public class HeyLocalTask extends RecogTask
{
	private static LeleLog mLog = LeleLog.getLogger(HeyLocalTask.class.getSimpleName());
	private HeyLocalTask() {}
	private static HeyLocalTask mInstance = null;
    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static HeyLocalTask getInstance()
    {
        if (mInstance == null)
            mInstance = new HeyLocalTask();
        return mInstance;
    }
    @Override
	public int start(RecogParam param,RecogListener listener)
    {
		super.start(param, listener);
		int ret = kErrorNone;
		if (!jniInit)
        {
            ReturnError(ErrorCode.LOCAL_ENGINE_UNINITIALIZED);
            ret = kErrorFailed;
        }
		return ret;
	}
    private void reset()
    {
    	resetEngine();
    }
    private void resetEngine()
    {
        packtype = FIRST_PACK;
    }
    @Override public void cancel()
    {
    	reset();
    }
    @Override
	public boolean IsTaskTermination()
	{
		return termination;
	}
    @Override
	public boolean isFirstPackage()
	{
		return (packtype == FIRST_PACK);
	}
    @Override
   	public void recogWav(byte[] buf, int offset, int len, SpectResult spect, boolean isLastPackage, long recordStamp)
       {
    	HeyResult mResult = new HeyResult();
    	// The last-package flag is applied before the first-package check, so a stream of a single
    	// package is sent to the engine as LAST_PACK.
    	if(isLastPackage)
    	{
    		packtype = LAST_PACK;
    	}
    	if(isFirstPackage())
    	{
    		resetEngine();
    	}
    	int rc = JNI_OK;
    	long start = System.currentTimeMillis();
    	// Features come from the caller's SpectResult when the parameters ask for it; otherwise
    	// buf is converted here using the current packtype.
    	if(param.isRecogWithSpect())
    	{
    		rc = recogJni(spect.getFeature(), spect.getFeatureNumbers(), spect.getFrameNumbers(), packtype, heyParam, mResult);
    	}
    	else
    	{
    		SpectResult result = new SpectResult();
		    spectProcessor.process(buf, packtype, result);
    		rc = recogJni(result.getFeature(), result.getFeatureNumbers(), result.getFrameNumbers(), packtype, heyParam, mResult);
    	}
		long end = System.currentTimeMillis();
    	if(buf != null)
    	{
        	// Dividing by 32 gives milliseconds at 32 bytes per millisecond (16000 two-byte
        	// samples a second), so 3200 bytes log as 100 ms.
        	mLog.performancePrint("heyprocess audio "+buf.length/32+"ms after time "+(end-start)+" ms+ with param("+heyParam.toString()+")");
    	}
    	else
    	{
        	mLog.performancePrint("heyprocess audio "+0+"ms after time "+(end-start)+" ms with param("+heyParam.toString()+")");
    	}
    	// A failed engine call on an ordinary package restarts the stream at FIRST_PACK and drops
    	// the package; on the last package the status is still examined so the task can end.
    	if(rc == JNI_FAILED)
    	{
    		mLog.printDebug("wakeup recogJni JNI_FAILED");
    		if(!isLastPackage)
    		{
    			resetEngine();
    			return;
    		}
    	}
    	mLog.printDebug("wakeup status="+mResult.getStatus());
    	// The spotted text is reported only when it equals a configured wakeup word, once per
    	// matching list entry, so duplicate entries give duplicate callbacks; termination is set
    	// even when nothing matched.
    	if(JNI_WAKEUP_WORD_SPOTTED == mResult.getStatus())
    	{//唤醒词命中
    		mLog.printDebug("wakeup word spotted"+mResult.getUtf8Result());
			UnderstanderResult result = new UnderstanderResult();
			result.setFinal(true);
			result.setText(mResult.getUtf8Result());
			result.setRecordTimestamp(recordStamp);
			ArrayList<WakeupWord> words = param.getWakeupWords();
			for (int i = 0; i < words.size(); i++) {
				if(words.get(i).getWord().equals(mResult.getUtf8Result()))
				{
					listener.onResult(result);
				}
			}
			termination = true;
			reset();
    	}
    	else if(JNI_FUNCTIONAL_WORD_SPOTTED == mResult.getStatus())
    	{//功能词命中
    		mLog.printDebug("function word spotted"+mResult.getUtf8Result());
			reset();
    		termination = true;
    	}
    	else
    	{
    		if(isLastPackage)
    		{
    			mLog.printDebug("wakeup not spotted but lastpackage");
    			reset();
    			termination = true;
    		}
    		else
    		{
    			// An ordinary package moves FIRST_PACK to INTERMEDIATE_PACK, so later packages
    			// skip the first-package reset.
    			if(packtype == FIRST_PACK)
        		{
        			packtype = INTERMEDIATE_PACK;
        		}
    			else if(packtype == LAST_PACK)
				{
					termination = true;
				}
    		}
    	}
	 }
	
	/**
	 * Static, so updateHeyParam changes the tuning for every recognition that follows.
	 */
	private static HeyParam heyParam = new HeyParam();
	private int packtype = FIRST_PACK;
	private static final int FIRST_PACK = 0;
	private static final int INTERMEDIATE_PACK = 1;
	private static final int LAST_PACK = 2;

	private static SpectProcessor spectProcessor = new SpectProcessor();
	private static final int JNI_FUNCTIONAL_WORD_SPOTTED = 1;
	private static final int JNI_WAKEUP_WORD_SPOTTED = 2;
	@SuppressWarnings("unused")
	private static final int JNI_UFO_SPOTTED = 3;
	@SuppressWarnings("unused")
	private static final int JNI_KEYWORD_UNSPOTTED = 0;
	private static final int JNI_OK = 0;
	private static final int JNI_FAILED = 1;

    private native static int initJni(List<byte[]> dic, WakeupInitParam param);
	private native static int recogJni(float[] feature, int featureNumbers, int frameNumbers, int packtype, HeyParam heyParam, HeyResult result);
    private native static int releaseJni();
    
	private static boolean jniLoadSuccess = false;
	private static boolean jniInit = false;
    static{
    	jniLoadSuccess = Utils.LoadJniLibraryCatchException("hey");
    }
    /**
     * Only a native result of JNI_FAILED counts as failure; any other code marks the engine ready,
     * and the listener hears exactly one outcome.
     */
    public static synchronized void init(List<byte[]> dic, WakeupInitParam param, InitListener listener)
    {
    	if(!jniLoadSuccess)
    	{
    		listener.OnInit(ErrorCode.JNILIB_LOAD_FAILED);
    		mLog.printDebug("----> jniLoadSuccess  is false");
    		return;
    	}
    	int rc = initJni(dic, param);
    	if (rc == JNI_FAILED)
    	{
    		listener.OnInit(ErrorCode.LOCAL_ENGINE_INIT_FAILED);
    		mLog.printDebug("----> initJni  is failed");
    		return;
    	}
    	else
    	{
    		jniInit = true;
    	}
    	listener.OnInit(ErrorCode.NONE);
    }

    public static void updateHeyParam(String params){
    	heyParam.updateByString(params);
    }

    /**
     * Frees the native engine only if init succeeded, and clears the flag so start fails again
     * until the next init.
     */
    public static synchronized void release()
    {
    	if(jniInit){
    		releaseJni();
    		jniInit = false;
    	}
    }
}
