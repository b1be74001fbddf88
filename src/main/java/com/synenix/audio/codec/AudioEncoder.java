/*
 * Drives a native encoder through a start, encode, stop lifecycle whose state is the handle held
 * in this instance's Session. Each public method first checks CanUse, then its arguments, then the
 * handle, and only then calls the subclass hook. The hook's int result is logged when it differs
 * from NONE's ordinal and is turned back into a CodecError by ordinal. A handle of 0 means
 * stopped, so start is refused while the handle is nonzero, and encode and stop are refused while
 * it is 0.
 */
package com.synenix.audio.codec;

import com.synenix.common.LeleLog;
import com.synenix.common.Session;
import com.synenix.common.Utils;

public abstract class AudioEncoder {
	private Session session = new Session();
	private static LeleLog mLog = LeleLog.getLogger(AudioEncoder.class.getSimpleName());
	/* JNI CALLS FOLLOWING DEFINED IN CHILDREN CLASSES */
	protected abstract int startUseJni(EncodeParam param, Session session);
	protected abstract int encodeUseJni(Session session, byte[] raw, EncodeResult result);
	protected abstract int stopUseJni(Session session);
	protected abstract boolean CanUse();
	
	public CodecError start(EncodeParam param)
	{
		if(!CanUse())
		{
			return CodecError.JNI_LOAD;
		}
		if(param == null)
		{
			return CodecError.PARAM_INVALID;
		}
		if(session.getHandle() != 0)
		{
			mLog.printError("encoder error:"+CodecError.ENCODER_HAS_START);
			return CodecError.ENCODER_HAS_START;
			/* need explicitly stop */
		}
		int rc = startUseJni(param, session);
		if(rc != CodecError.NONE.ordinal())
		{
			mLog.printError("encoder error:"+rc);
		}
		return CodecError.values()[rc];
	}
	
	public CodecError encode(byte[] raw, EncodeResult result)
	{
		if(!CanUse())
		{
			return CodecError.JNI_LOAD;
		}
		if((!Utils.IsValidPcm(raw)) || (result == null))
		{
			return CodecError.PARAM_INVALID;
		}
		if(session.getHandle() == 0)
		{
			mLog.printError("encoder error:"+CodecError.ENCODER_NOT_START);
			return CodecError.ENCODER_NOT_START;
		}
		int rc = encodeUseJni(session, raw, result);
		if(rc != CodecError.NONE.ordinal())
		{
			mLog.printError("encoder error:"+rc);
		}
		return CodecError.values()[rc];
	}
	
	public CodecError stop()
	{
		if(!CanUse())
		{
			return CodecError.JNI_LOAD;
		}
		if(session.getHandle() == 0)
		{
			mLog.printError("encoder error:"+CodecError.ENCODER_NOT_START);
			return CodecError.ENCODER_NOT_START;
		}
		int rc = stopUseJni(session);
		// The handle is cleared whatever stopUseJni returns, so a failed stop still lets start run
		// again.
		session.setHandle(0);
		if(rc != CodecError.NONE.ordinal())
		{
			mLog.printError("encoder error:"+rc);
		}
		return CodecError.values()[rc];
	}
}
