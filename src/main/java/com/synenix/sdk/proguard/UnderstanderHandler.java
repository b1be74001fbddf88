/*
 * Carries speech-recognition events to an UnderstanderListener through ListenerHandler messages.
 * Each send method wraps one event in a Message with a code from 0 to 9 and queues it with
 * AddMessage. workMessage later switches on that code, calls the matching listener method and
 * casts msg.obj back to the type its sender stored. The two audio events copy the caller's bytes
 * into holder objects at send time, so later changes to the caller's array do not reach the queued
 * message.
 */
package com.synenix.sdk.proguard;

import android.os.Message;

import com.synenix.listener.handler.ListenerHandler;
import com.synenix.sdk.CommonListener;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.speech.UnderstanderListener;
import com.synenix.sdk.speech.UnderstanderResult;

public class UnderstanderHandler extends ListenerHandler {

	/**
	 * Holds a private copy of one recorded chunk. Null or empty input leaves audio null, and
	 * length is kept as passed even then.
	 */
	class RecordingChunk{
		public byte[] audio = null;
		public int length = 0;
		public RecordingChunk(byte[] data, int len){
			if (data == null || data.length == 0){
				audio = null;
			}else{
				audio = new byte[data.length];
				System.arraycopy(data, 0, audio, 0, data.length);
			}
			length = len;
		}
	}


	/**
	 * Follows the same copying rule as RecordingChunk and also holds the begin and end flags and
	 * timestamp of one VAD-marked chunk.
	 */
	class VadRecordingPayload{
		public byte[] audio = null;
		public boolean isBegin = false;
		public boolean isEnd = false;
		public long timestamp;
		public VadRecordingPayload(byte[] data, boolean isBegin, boolean isEnd, long timestamp) {
			if (data == null || data.length == 0){
				audio = null;
			}else{
				audio = new byte[data.length];
				System.arraycopy(data, 0, audio, 0, data.length);
			}
			this.isBegin = isBegin;
			this.isEnd = isEnd;
			this.timestamp = timestamp;
		}
	}


	public UnderstanderHandler(CommonListener listener) {
		super(listener);
	}

	@Override
	protected void workMessage(Message msg) {
		// Events are dropped when there is no listener, and unknown codes are ignored; a listener
		// that is not an UnderstanderListener fails the cast.
		if (mListener == null) {
			return;
		}

		switch(msg.what) {
			case 0:
				((UnderstanderListener)mListener).onVoiceBegin();
				break;
			case 1:
				((UnderstanderListener)mListener).onVoiceEnd();
				break;
			case 2:
				((UnderstanderListener)mListener).onVoiceNoFound();
				break;
			case 3:
				((UnderstanderListener)mListener).onError((ErrorCode) msg.obj);
				break;
			case 4:
				((UnderstanderListener)mListener).onResult((UnderstanderResult)msg.obj);
				break;
			case 5:
				((UnderstanderListener)mListener).onFinish();
				break;
			case 6:
				((UnderstanderListener)mListener).onRecordStart();
				break;
			case 7:
				// Passes the chunk's own length, which was given separately and can differ from
				// the copied array's size.
				RecordingChunk chunk = (RecordingChunk)msg.obj;
				((UnderstanderListener)mListener).onRecording(chunk.audio, chunk.length);
				break;
			case 8:
				((UnderstanderListener)mListener).onRecordEnd();
				break;
			case 9:
				VadRecordingPayload vadRecordingPayload = (VadRecordingPayload)msg.obj;
				((UnderstanderListener)mListener).onVadRecording(vadRecordingPayload.audio, vadRecordingPayload.isBegin, vadRecordingPayload.isEnd, vadRecordingPayload.timestamp);
				break;
		}
	}

	public void sendVoiceBegin() {
		Message msg = new Message();
		msg.what = 0;
		AddMessage(msg);
	}

	public void sendVoiceEnd() {
		Message msg = new Message();
		msg.what = 1;
		AddMessage(msg);
	}

	public void sendVoiceNoFound() {
		Message msg = new Message();
		msg.what = 2;
		AddMessage(msg);
	}

	public void sendFinish(){
		Message msg = new Message();
		msg.what = 5;
		AddMessage(msg);
	}

	/**
	 * Error and result objects are queued as given, not copied.
	 */
	public void sendError(ErrorCode error) {
		Message msg = new Message();
		msg.what = 3;
		msg.obj = error;
		AddMessage(msg);
	}

	public void sendRecordStart(){
		Message msg = new Message();
		msg.what = 6;
		AddMessage(msg);
	}

	public void sendRecordEnd(){
		Message msg = new Message();
		msg.what = 8;
		AddMessage(msg);
	}

	public void sendRecording(byte[] audio, int length){
		Message msg = new Message();
		msg.what = 7;
		msg.obj = new RecordingChunk(audio, length);
		AddMessage(msg);
	}

	public void sendVadRecording(byte[] audio, boolean isBegin, boolean isEnd, long timestamp){
		Message msg = new Message();
		msg.what = 9;
		msg.obj = new VadRecordingPayload(audio, isBegin, isEnd, timestamp);
		AddMessage(msg);
	}

	public void sendResult(UnderstanderResult result) {
		Message msg = new Message();
		msg.what = 4;
		msg.obj = result;

		AddMessage(msg);
	}
}
