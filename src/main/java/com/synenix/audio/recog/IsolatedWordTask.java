/*
 * Recognizes isolated words from a stream of PCM packages through a native engine from the
 * "isolated" library, which receives the RecogParam and fills a list of IsolatedWordResult. init
 * loads the dictionary and must succeed before start accepts a task. recogWav sends each package
 * with its packtype. A non-empty list becomes one final result and ends the task, as does an
 * engine failure or an empty list on the last package.
 */
package com.synenix.audio.recog;

import com.synenix.audio.spect.SpectResult;
import com.synenix.common.LeleLog;
import com.synenix.common.Utils;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.helper.InitListener;
import com.synenix.sdk.helper.IsolatedWordInitParam;
import com.synenix.sdk.proguard.RecogTask;
import com.synenix.sdk.speech.IsolatedWordResult;
import com.synenix.sdk.speech.UnderstanderResult;

import java.util.ArrayList;
import java.util.List;

public class IsolatedWordTask  extends RecogTask
{
	private static LeleLog mLog = LeleLog.getLogger(IsolatedWordTask.class.getSimpleName());
	private IsolatedWordTask() {}
	private static IsolatedWordTask mInstance = null;
    /**
     * Lazily creates the one instance and hands back the same object on every later call.
     */
    public static IsolatedWordTask getInstance()
    {
        if (mInstance == null)
            mInstance = new IsolatedWordTask();
        return mInstance;
    }
    @Override
	public int start(RecogParam param,RecogListener listener)
    {
		super.start(param, listener);
		int ret = kErrorNone;
		if(!jniInit)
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
	    	// Marking the last package before the first-package check sends a one-package stream
	    	// as LAST_PACK.
	    	if(isLastPackage) packtype = LAST_PACK;
	    	if(isFirstPackage())
	    	{
	    		resetEngine();
	    	}
	    	int rc = JNI_OK;
            ArrayList<IsolatedWordResult> isolatedWordResultList = new ArrayList<IsolatedWordResult>();
	    	// Only the slice of length len starting at offset is copied into its own array for the
	    	// engine; when isValidByteArray rejects the slice, null is sent so the package type
	    	// still reaches the engine.
	    	if (isValidByteArray(buf, offset, len)) {
				byte[] wavBuffer = new byte[len];
				System.arraycopy(buf, offset, wavBuffer, 0, len);
                long start = System.currentTimeMillis();
                rc = recogJni(wavBuffer,  packtype, param, isolatedWordResultList);
                long end = System.currentTimeMillis();
                // At 32 bytes per millisecond (16000 two-byte samples a second), a 6400-byte
                // package logs as wavtime 200 ms.
                long wavTime = wavBuffer.length / 32;
                mLog.performancePrint("isolated wavlen:" + wavBuffer.length + " wavtime:" + wavTime + "ms enginetime:" + (end - start));
			}
            else
            {
    			rc=recogJni(null,  packtype, param, isolatedWordResultList);
            }
	    	// An engine failure reports LOCAL_ENGINE_FAILED and ends the task whatever the package
	    	// type.
	    	if(rc == JNI_FAILED)
	    	{
	    		mLog.printDebug("------------>isolated recogJni JNI_FAILED");
                listener.onError(ErrorCode.LOCAL_ENGINE_FAILED);
                termination = true;
	    		reset();
	    	}
	    	else
	    	{
                // Any words returned end the task at once with a final result holding the whole
                // list.
                if(isolatedWordResultList.size() > 0){
                    //get result
                	UnderstanderResult result = new UnderstanderResult();
                    result.setFinal(true);
                    result.setIsolatedWordResultList(isolatedWordResultList);
                    result.setRecordTimestamp(recordStamp);
                    listener.onResult(result);
                    termination = true;
                    reset();
                }else{
            		// An empty result moves FIRST to INTERMEDIATE_PACK. On LAST_PACK it reports
            		// EMPTY_RESULT and ends the task; intermediate packages just continue.
            		if(packtype == FIRST_PACK)
            		{
            			packtype = INTERMEDIATE_PACK;
            		}
                    else if(packtype == LAST_PACK)
                    {
                    	//error could not get result
                        listener.onError(ErrorCode.EMPTY_RESULT);
                        termination = true;
                	    reset();
                    }
                }
            }
    	 }
	
	private int packtype = FIRST_PACK;
	private static final int FIRST_PACK = 0;
	private static final int INTERMEDIATE_PACK = 1;
	private static final int LAST_PACK = 2;

	private static final int JNI_OK = 0;
	private static final int JNI_FAILED = 1;
	/**
	 * Returned by initJni when the dictionary cannot be set; init maps it to
	 * LOCAL_ENGINE_DIC_SET_ERROR.
	 */
	private static final int JNI_DIC_SET_FAILED = 2;

    private native static int initJni(List<byte[]> dic, IsolatedWordInitParam param);
    private native static int recogJni(byte[] wavBuffer, int packtype, RecogParam recogparam, ArrayList<IsolatedWordResult> results);

    private native static int releaseJni();
	private static boolean jniLoadSuccess = false;
	private static boolean jniInit = false;
    static{
    	jniLoadSuccess=Utils.LoadJniLibraryCatchException("isolated");
    }
    /**
     * Code 2 and code 1 give distinct errors, and every other code marks the engine ready; the
     * listener gets exactly one OnInit call on each path.
     */
    public static synchronized void init(List<byte[]> dic,IsolatedWordInitParam param,InitListener listener )
    {
        if(!jniLoadSuccess)
        {
            listener.OnInit(ErrorCode.JNILIB_LOAD_FAILED);
            mLog.printDebug("----> jniLoadSuccess  is false");
            return;
        }
        int rc = initJni(dic,param);
        if (rc == JNI_DIC_SET_FAILED)
        {
            listener.OnInit(ErrorCode.LOCAL_ENGINE_DIC_SET_ERROR);
            mLog.printDebug("----> dic set error");
            return;
        }
        else if (rc == JNI_FAILED)
        {
            listener.OnInit(ErrorCode.LOCAL_ENGINE_FAILED);
            mLog.printDebug("----> jni recog failed");
            return;
        }
        else
        {
            jniInit = true;
        }
        // init ok;
        listener.OnInit(ErrorCode.NONE);

    }
    /**
     * Frees the engine only after a successful init and clears the flag, so later starts fail
     * until init runs again.
     */
    public static synchronized void release()
    {
        if(jniInit){
            releaseJni();
            jniInit = false;
        }
    }
}
