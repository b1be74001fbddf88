package com.synenix.sdk.proguard;

import com.synenix.common.LeleLog;
import com.synenix.common.Utils;
import com.synenix.sdk.ErrorCode;

import java.util.ArrayList;

/**
 * Process-wide singleton that reads the recorder on its own thread and buffers chunks for
 * waitAndDrain.
 */
public class AudioCollector {
	static private LeleLog log = LeleLog.getLogger(AudioCollector.class.getSimpleName());

	private AudioRecorder  recorder = AudioRecorder.create();
	private Object  recorderLock = new Object();
	private int	  bufferSize = 0;
	private volatile boolean	 stopped = false;
	private ArrayList<byte[]> audioBuffers = new ArrayList<byte[]>();
	private int	  bufferedSize = 0;
	private int  	errorCount = 0;
	
	RecordConfig config = new RecordConfig();
	
	private static AudioCollector instance = null;
	private UnderstanderHandler errorListener;
	private Thread readThread = null;

	public static synchronized AudioCollector getInstance() {
		if (instance == null) {
			instance = new AudioCollector();
		}
		return instance;
	}
	
	private AudioCollector() {
	}


	/**
	 * Any earlier recording is stopped before restarting. recorderLock is shared with readAudio so
	 * a read never overlaps a restart. Each successful start spawns a new read thread that runs
	 * until stop or the next start.
	 */
	public synchronized RecordState start(UnderstanderHandler errorListener,RecordConfig config) {
		// The earlier read loop ends first, so a single thread reads the new recording, and the
		// audio it left undrained is dropped rather than handed to the new session.
		this.stopped = true;
		if (readThread != null) {
			try {
				readThread.join();
			} catch (InterruptedException e) {
				log.printException(e);
			}
		}
		drainBuffer();
		synchronized (this.recorderLock) {
			this.errorListener = errorListener; 
			recorder.stop();
			stopped = false;
			this.config = config;
			if(recorder.start(this.config ) != 0) {
				log.printError("record start failed");
				return RecordState.STATE_FAILED;
			} else {
				this.bufferSize = recorder.getBufferSize();
			}
		}
		this.errorCount=0;
		
		readThread = new Thread(new Runnable(){

			@Override
			public void run() {
				readLoop();
			}});
		readThread.start();
			
		return RecordState.NONE;
	}

	//start and read loop use one lock
	private void readAudio(){
		if (this.stopped) {
			return;
		}
		byte[] buffer = new byte[bufferSize];
		int nRead = 0;
		synchronized (recorderLock) {
			nRead = recorder.read(buffer, 0, buffer.length);
		}
		// Short reads are copied to their exact length so drained audio holds only bytes actually
		// read.
		if (nRead == buffer.length) {
			appendAudio(buffer);
			log.printDebug("AudioRecord read ret:"+nRead);   
			this.errorCount = 0;
		} else if (nRead>0) {
			byte[] readBytes = new byte[nRead];
			System.arraycopy(buffer, 0, readBytes, 0, nRead);
			appendAudio(readBytes);
			log.printDebug("AudioRecord read ret:"+nRead);   
			this.errorCount = 0;
		} else {
			// A non-positive read waits 50 ms. After more than 5 consecutive failures,
			// AUDIO_DEVICE_ERROR is sent on every further failure until a read succeeds.
			log.printDebug("AudioRecord read ret:"+nRead+"audioRecordErrorCount:"+this.errorCount);   
			Utils.SleepCatchException(50);
			this.errorCount+=1;
			if (this.errorCount>5) {
				if (errorListener != null) {
					errorListener.sendError(ErrorCode.AUDIO_DEVICE_ERROR);					
				}
			}
		}
		buffer = null;
	}
	private void readLoop(){

		while(this.stopped ==false){
			readAudio();
		}		
		
		this.errorCount = 0;
	}


	private void appendAudio(byte[] buffer) {
		synchronized (audioBuffers) {
			this.audioBuffers.add(buffer);
			this.bufferedSize += buffer.length;
		}
	}

	private byte[] drainBuffer() {
		byte[] buffer = null;
		synchronized (audioBuffers) {
			buffer = Utils.combineByteArrayList(audioBuffers);
			this.audioBuffers.clear();
			this.bufferedSize = 0;		
		}
		return buffer;
	}

	/**
	 * Polls every 10 ms until at least 3200 bytes are buffered or recording stops. After stop, it
	 * may return less than 3200 bytes.
	 */
	public byte[] waitAndDrain() {
		int  minSize = 3200 ;
		while(this.bufferedSize < minSize && this.stopped == false){
			Utils.SleepCatchException(10);
		}
		return drainBuffer();
	}


	public synchronized void stop() {
		this.stopped = true;
		this.recorder.stop();
	}

	public boolean isStopped() {
		return this.stopped;
	}
}
