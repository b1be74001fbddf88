/*
 * Runs text-to-speech on its own thread by sending the text to CloudSynthRequest in pieces of at
 * most 50 characters and collecting the returned audio. startSynthesis must precede start(), since
 * run reads text and offset. chunkCallback moves offset forward by each reply's character count,
 * buffers the audio for drainAudio and passes start and end offsets to the caller's callback. An
 * error or a false return from the caller sets cancelled, which ends the loop.
 */
package com.synenix.sdk.proguard;

import com.synenix.common.Utils;
import com.synenix.sdk.ErrorCode;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class TextSynthesizer extends Thread {
	private String text = null;
	private SynthCallback callback = null;
	private ArrayList<byte[]> audioChunks = new ArrayList<byte[]>();
	private boolean cancelled = false;
	private boolean finished = false;
	private TtsParams configProvider = null;
	private int offset = 0;
	/**
	 * Each reply's offset is a character count within its piece. For example, with offset 0 and a
	 * reply covering 50 characters, the caller gets (0, 50, audio) and offset becomes 50.
	 */
	private SynthCallback chunkCallback = new SynthCallback(){

		@Override
		public boolean onAudioData(int sequenceNo,int offset, byte[] audio) {
			appendAudio(audio);
			if (callback !=null) {
				boolean ret = callback.onAudioData(TextSynthesizer.this.offset, TextSynthesizer.this.offset+offset, audio);
				TextSynthesizer.this.offset+=offset;
				if (!ret) {
					cancelled = true;
				}
				return ret;
			}
			return false;
		}
		@Override
		public void onStart() {
			if (callback !=null) {
				callback.onStart();
			}
		}
		@Override
		public void onError(ErrorCode error) {
			if (callback !=null) {
				callback.onError(error);
			}
			cancelled = true;
		}
	};
	public TextSynthesizer() {
		super();
	}

	public synchronized byte[] drainAudio(){
		byte[]  audio = Utils.combineByteArrayList(this.audioChunks);
		this.audioChunks.clear();
		return audio;
	}

	private synchronized void appendAudio(byte[] chunk) {
		if (chunk == null || chunk.length==0) {
			return;
		}
		this.audioChunks.add(chunk);
	}

	public synchronized void cancel() {
		this.audioChunks.clear();
		this.cancelled = true;
	}

	@Override
	public void run() {
		// Clearing here discards audio left from an earlier run before any new chunk arrives.
		this.cancelled = false;
		this.audioChunks.clear();
		
		synthesize();
	}


	private void synthesize() {
		// text is sent in pieces of at most 50 characters
		int subLength = 50;
		setFinished(false);
		CloudSynthRequest request = new CloudSynthRequest(this.configProvider);
		String subString = null;
		// offset advances only inside chunkCallback, so each pass depends on the reply to the
		// previous request having been handled.
		while (this.offset<this.text.length()) {
			if (this.cancelled) {
				request.cancelRequests();
				break;
			}
			subString = "";
			if ( text.length()-offset < subLength) {
				subString = text.substring(offset);
			} else {
				subString = text.substring(offset, offset+subLength);	
			}
			try {
				request.request(subString.getBytes("UTF-8"), chunkCallback);
			} catch (UnsupportedEncodingException e) {
				continue;
			}  

		}
		// Forwarded after the loop ends, whether the text is done or the loop was cancelled.
		chunkCallback.onStart();
		setFinished(true);
	}

	public ErrorCode startSynthesis(String text, TtsParams configProvider, 
			SynthCallback callback) {
		if (Utils.StringIsEmpty(text) || callback == null ) {
			return ErrorCode.PARAM_INVALID;
		}
		this.text = text;
		this.callback = callback;
		this.configProvider = configProvider;
		this.offset = 0;
		return ErrorCode.NONE;
	}
	public boolean isFinished() {
		return this.finished;
	}

	private void setFinished(boolean finished) {
		this.finished = finished;
	}

}
