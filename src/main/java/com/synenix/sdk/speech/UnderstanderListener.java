/*
 * Callbacks for one recognition session; every method is abstract except onVadRecording, which
 * defaults to doing nothing, so a subclass overrides it only to receive VAD-segmented audio.
 */
package com.synenix.sdk.speech;

import com.synenix.sdk.CommonListener;
import com.synenix.sdk.ErrorCode;

public abstract class UnderstanderListener extends CommonListener {
	public abstract void onRecordStart();

	public abstract void onRecording(byte[] data, int volume);

	public void onVadRecording(byte[] data, boolean isBegin, boolean isEnd, long timestamp) {}

	public abstract void onRecordEnd();

	public abstract void onVoiceBegin();

	public abstract void onVoiceEnd();

	public abstract void onVoiceNoFound();

	public abstract void onResult(UnderstanderResult result);

	public abstract void onError(ErrorCode err);

	public abstract void onFinish();
}
