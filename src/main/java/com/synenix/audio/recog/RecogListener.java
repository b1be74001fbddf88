/*
 * Recognition tasks call onResult for partial or final results and onError with an ErrorCode on
 * failure.
 */
package com.synenix.audio.recog;

import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.speech.UnderstanderResult;

public interface RecogListener
{
	public void onResult(UnderstanderResult result);
	public void onError(ErrorCode error);
	public void onVadRecording(byte[] wav,boolean isBegin,boolean isEnd,long recordTimestamp);
}
