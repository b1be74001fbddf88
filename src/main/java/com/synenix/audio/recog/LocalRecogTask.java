/*
 * Runs local speech recognition with a native engine from the "voyswift" library and turns final
 * text into semantic actions through LocalParser. Static init and release manage the native engine
 * that every call uses. start resets packtype and checks init, and recogWav feeds packages and
 * reports partial and final results. recogSpect recognizes a whole SpectResult in one synchronized
 * call.
 */
package com.synenix.audio.recog;

import com.synenix.audio.spect.SpectResult;
import com.synenix.common.Utils;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.helper.InitListener;
import com.synenix.sdk.helper.RecogInitParam;
import com.synenix.sdk.proguard.RecogTask;
import com.synenix.sdk.speech.UnderstanderResult;
import com.synenix.sdk.text.SemanticResult;
import com.synenix.text.semantic.LocalParser;
import com.synenix.text.semantic.ParseParam;

import java.util.List;

public class LocalRecogTask extends RecogTask
{
    /* PROTECTED AND EXPOSED API */
	@Override
	public int start(RecogParam param,RecogListener listener) {
		// Resetting packtype here lets a new task begin at FIRST_PACK even after a stream that
		// ended with packtype left at LAST_PACK.
		super.start(param, listener);
        packtype = FIRST_PACK;
		int ret=kErrorNone;
		if(!jniInit)
		{
			ReturnError(ErrorCode.LOCAL_ENGINE_UNINITIALIZED);
			ret= kErrorFailed;
		}
		return ret;
	}
	@Override
	public boolean IsTaskTermination()
	{
		return termination;
	}
	@Override
	public void cancel()
	{
		// The native session is reset only once init has succeeded; the task is marked terminated
		// either way.
		if(jniInit)
		{
			resetSessionJni();
		}
		packtype = FIRST_PACK;
		termination = true;
	}
	@Override
	public boolean isFirstPackage()
	{
		return (packtype == FIRST_PACK);
	}
	@Override
	public void recogWav(byte[] buf, int offset, int len, SpectResult spect, boolean isLastPackage, long recordStamp)
    {
    	if(!jniInit)
    	{
    		ReturnError(ErrorCode.LOCAL_ENGINE_UNINITIALIZED);
    		return;
    	}
    	if(isLastPackage)
    	{
    		packtype = LAST_PACK;
    	}
    	int rc = JNI_OK;
    	VoySwiftResult mResult = new VoySwiftResult();

    	// The engine gets a copy of just the slice of length len starting at offset, or null when
    	// the slice is rejected, so the package type still reaches it.
    	if( isValidByteArray(buf, offset, len) ){
            byte[] wavBuffer = new byte[len];
            System.arraycopy(buf, offset, wavBuffer, 0, len);
			rc = recogJni(wavBuffer,  packtype, param, mResult);
		}
		else{
			rc = recogJni(null,  packtype, param, mResult);
		}
    	
    	// The error is reported and packtype is not advanced.
    	if(JNI_FAILED == rc)
    	{
    		ReturnError(ErrorCode.LOCAL_ENGINE_FAILED);
    		return;
    	}
    	else
    	{
    		if(isLastPackage)
    		{
    			/* in java we explicitly indicate end of wave signal, thus must return result */
    			if(mResult.isFinal()){
    				//do nothing
    			}
    			else{
    				ReturnError(ErrorCode.LOCAL_ENGINE_FAILED);
    				return;
    			}
    		}
    		UnderstanderResult result = new UnderstanderResult();
    		String utf8Result = mResult.getUtf8Result();
    		result.setText(utf8Result);
    		// Only text that makes the result valid is reported: a final result gets semantic
    		// actions and ends the task, and a partial one goes out as non-final while the stream
    		// continues.
    		if(result.isValid())
    		{
    			if(mResult.isFinal())
    			{
                    result.setFinal(true);
                    GetUnderstanderResult(mResult, result);
  					result.setRecordTimestamp(recordStamp);
                    listener.onResult(result);
	    			termination = true;
	    		}
	    		else
	    		{
	    			result.setFinal(false);
    				result.setRecordTimestamp(recordStamp);
	    			listener.onResult(result);
	    		}
    		}
    	}
    	// Reached only when no error returned early, so a failed first package leaves FIRST_PACK
    	// in place for the next one.
    	if(packtype == FIRST_PACK)
    	{
    		packtype = INTERMEDIATE_PACK;
    	}
    }
    /**
     * Succeeds only when the engine call does not fail and its result is final; every other
     * outcome returns LOCAL_ENGINE_FAILED, and result is filled only on success.
     */
    public synchronized static ErrorCode recogSpect(SpectResult spec, RecogParam param, UnderstanderResult result)
    {
    	if(!jniInit)
    	{
    		return ErrorCode.LOCAL_ENGINE_UNINITIALIZED;
    	}
        VoySwiftResult mResult = new VoySwiftResult();
        int rc = recogSpectJni(spec, param, mResult);
        if(JNI_FAILED != rc)
        {
        	if(mResult.isFinal())
			{
        		return GetUnderstanderResult(mResult,result);
			}
        	return ErrorCode.LOCAL_ENGINE_FAILED;
        }
        return ErrorCode.LOCAL_ENGINE_FAILED;
    }

	/**
	 * Parses the GBK byte form of the text with a default ParseParam and copies the parsed actions
	 * into result; it returns NONE without checking the parse.
	 */
	protected static ErrorCode GetUnderstanderResult(
			VoySwiftResult mResult, UnderstanderResult result) {
		SemanticResult slotsResult = new SemanticResult();
		LocalParser.parseTextSynch( mResult.getGbkArrayResult(), new ParseParam(), slotsResult);
		result.setActions(slotsResult.getResult());
		return ErrorCode.NONE;
	}
	
	/**
	 * Only JNI_FAILED from initJni is a failure; any other code marks the engine ready before
	 * OnInit(NONE).
	 */
	public static synchronized void init(List<byte[]> dic, RecogInitParam param, InitListener listener )
    {
        if(!jniLoadSuccess)
        {
            listener.OnInit(ErrorCode.JNILIB_LOAD_FAILED);
            return;
        }
        int rc = initJni(dic, param);
        if (rc == JNI_FAILED)
        {
            listener.OnInit(ErrorCode.LOCAL_ENGINE_INIT_FAILED);
            return;
        }
        else
        {
            jniInit = true;
        }
        listener.OnInit(ErrorCode.NONE);
    }
    /**
     * Frees the engine only after a successful init, so a second call does nothing until init runs
     * again.
     */
    public static synchronized void release()
    {
        if(jniInit){
            releaseJni();
            jniInit = false;
        }
    }

	private static final int JNI_OK = 0;
	private static final int JNI_FAILED = 1;
	private int packtype = FIRST_PACK;

	private static final int FIRST_PACK = 0;
	private static final int INTERMEDIATE_PACK = 1;
	private static final int LAST_PACK = 2;

    private native static int initJni(List<byte[]> dic, RecogInitParam param); 
    private native static int recogSpectJni(SpectResult spec, RecogParam recogParam, VoySwiftResult mResult);
	private native static int recogJni(byte[] wavBuffer, int packtype,RecogParam param, VoySwiftResult mResult);
	private native static int resetSessionJni();
    private native static int releaseJni();
	private static boolean jniLoadSuccess = false;
	private static boolean jniInit = false;
	
    static{
    	jniLoadSuccess = Utils.LoadJniLibraryCatchException("voyswift");
    }
}
