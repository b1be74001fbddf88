/*
 * Speaks text by letting a SpeechSynthesizer produce audio while a separate play thread pulls
 * chunks with readAudio and writes them to a streaming AudioTrack (16 kHz, mono, 16-bit PCM). The
 * track is created lazily and guarded by lock. The running flag is shared by the play thread, the
 * synth callback and stop(): stop() clears it and joins the thread. play() stops any playback
 * still in progress before it starts the next one.
 */
package com.synenix.sdk.proguard;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.synenix.common.LeleLog;
import com.synenix.common.Utils;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.player.PlayerProcess;
import com.synenix.sdk.player.PlayerState;

public class TtsPlayer {
    private static LeleLog log = LeleLog.getLogger(TtsPlayer.class.getSimpleName());
	private AudioTrack audioTrack;
	/**
	 * Guards every access to audioTrack so that writes, play, stop, pause and release do not
	 * interleave.
	 */
	private Object lock = new Object();
	private boolean running = false;
	private Thread playThread = null;
    private SpeechSynthesizer synth = new SpeechSynthesizer();

	public TtsPlayer() {
        this.audioTrack = null;
	}

	/**
	 * Returns the synthesizer's error code; the result of creating the track is not returned here.
	 */
	public ErrorCode prepare() {
		createAudioTrack();
        return synth.getErrorCode();
	}

	/**
	 * Creates the track at most once; later calls return NONE while it exists. An
	 * IllegalArgumentException from the AudioTrack constructor maps to SYNTH_INIT_FAILED.
	 */
	public ErrorCode createAudioTrack() {
		try {
			synchronized (lock) {
				if (audioTrack != null)
					return ErrorCode.NONE;

				// 16 kHz, mono, 16-bit PCM stream
				int bufSize = AudioTrack.getMinBufferSize(
						16000, 
						AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT);
				audioTrack = new AudioTrack(
						AudioManager.STREAM_NOTIFICATION,
						16000,
						AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, 
						bufSize, 
						AudioTrack.MODE_STREAM);
			}
		} catch (IllegalArgumentException e) {
			audioTrack = null;
			return ErrorCode.SYNTH_INIT_FAILED;
		}

		return ErrorCode.NONE;
	}

	public void release() {
		synchronized (lock) {
			if (audioTrack != null) {
				audioTrack.release();
				audioTrack = null;
			}
		}

        synth.onStop();
	}

	public synchronized void play(String text, TtsParams params, PlayerProcess process) {
		ErrorCode err = createAudioTrack();
		if (err != ErrorCode.NONE) {
			if (process != null) {
				process.onError(err);
                log.printNecessityLog("player(onError:" + err + ")");
			}

			return;
		}

		if (isPlaying()) 
			stop();

		final PlayerHandler handler = new PlayerHandler(process);
		synth.start(text, params, new SynthCallback() {
			@Override
			public void onError(ErrorCode err) {
                log.printError("synth error:" + err);
				// Clearing running makes the play loop exit and writeAudio stop partway through a
				// chunk.
				running = false;

				if (handler != null) {
					handler.sendError(err);
                    log.printNecessityLog("player(onError:" + err + ")");
                }
			}

			@Override
			public void onStart() {
                log.printNecessityLog("synth finish");
			}

			@Override
			public boolean onAudioData(int left, int total, byte[] data) {
                log.printNecessityLog("progress(" + left + "-" + total + ")");
				
				// Reports the current running state, which turns false after stop() or a synth
				// error.
				return running;
			}
		});

		running = true;
		playThread = new Thread(new Runnable() {
			@Override
			public void run() {
				playTrack();
                if (handler != null) {
                    handler.sendStart();
                    log.printNecessityLog("player(onStart)");
                }

				// Polls the synthesizer, sleeping 100 ms whenever no audio is ready, until
				// synthesis finishes or running is cleared.
				while (running) {
					if (synth.isFinished()) 
						break;

					byte[] data = synth.readAudio();
					if (data != null && data.length > 0) 
						writeAudio(data);
					else
						Utils.SleepCatchException(100);
				}

                // One more read drains any chunk produced just before isFinished became true;
                // writeAudio still skips it if running was cleared.
                byte[] data = synth.readAudio();
                if (data != null && data.length > 0)
                    writeAudio(data);

				// The track is stopped before onEnd is sent.
				stopTrack();

                if (handler != null) {
                    handler.sendEnd();
                    log.printNecessityLog("player(onEnd)");
                }
			}
		});
		playThread.start();
	}

	public void pause() {
		synchronized (lock) {
			if (audioTrack != null) 
				audioTrack.pause();
		}
	}

	public void stop() {
		running = false;
        synth.stop();
		if (playThread != null) {
			try {
				// If the join is interrupted, playThread keeps its reference, so isPlaying can
				// still report the old thread.
				playThread.join();
				playThread = null;
			} catch (InterruptedException e) {
				;
			}
		}
	}
	
	public synchronized void halt() {
		stop();
	}

	private boolean isPlaying() {
		if (playThread != null && playThread.isAlive())
			return true;

		return false;
	}

	private void stopTrack() {
		synchronized (lock) {
			if (audioTrack != null)
				audioTrack.stop();
		}
	}

	private void playTrack() {
		synchronized (lock) {
			if (audioTrack != null) 
				audioTrack.play();
		}
	}

	/**
	 * Writes in pieces of at most 640 bytes (320 samples, 20 ms at 16 kHz, 16-bit mono) and checks
	 * running between pieces; for example 1500 bytes are written as 640, 640 and 220.
	 */
	private void writeAudio(byte[] data) {
		synchronized (lock) {
			if (audioTrack != null) {
				int offset = 0;
				while (offset < data.length && running) {
					int delta = data.length - offset;
					if (delta > 640)
						delta = 640;

					audioTrack.write(data, offset, delta);
					offset += delta;
				}
			}
		}
	}

	public PlayerState getPlayerState() {
		// Reads the field once so the null check and getPlayState use the same track even if
		// release runs at the same time.
		AudioTrack track = audioTrack;
		if (track != null) {
			switch (track.getPlayState()) {
			case AudioTrack.PLAYSTATE_STOPPED:
				return PlayerState.PLAYSTATE_STOPPED;
			case AudioTrack.PLAYSTATE_PLAYING:
				return PlayerState.PLAYSTATE_PLAYING;
			case AudioTrack.PLAYSTATE_PAUSED:
				return PlayerState.PLAYSTATE_PAUSED;
			default:
				return PlayerState.PLAYSTATE_UNKOWN;
			}
		}

		return PlayerState.PLAYSTATE_UNKOWN;
	}
}
