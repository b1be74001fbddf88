/*
 * Drives the Player singleton against the stub service and listens to what Robolectric's shadow
 * AudioTrack receives. The tests can then check both the callback sequence and the PCM actually
 * written. Each test starts a fresh service and registers the listener; teardown unregisters it,
 * releases the player and stops the service.
 */
package com.synenix.sdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.synenix.SdkTestSupport;
import com.synenix.sdk.ErrorCode;
import com.synenix.stubs.CloudServiceStub;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	private CloudServiceStub service;
	/**
	 * Collects every buffer written to any AudioTrack. The playback side fills it and the test
	 * thread reads it, so both lock on it.
	 */
	private final ByteArrayOutputStream played = new ByteArrayOutputStream();
	private final ShadowAudioTrack.OnAudioDataWrittenListener track = (audioTrack, data, format) -> {
		synchronized (played) {
			played.writeBytes(data);
		}
	};

	@Before
	public void setUp() throws Exception {
		service = SdkTestSupport.startService();
		ShadowAudioTrack.addAudioDataListener(track);
	}

	@After
	public void tearDown() {
		ShadowAudioTrack.removeAudioDataListener(track);
		Player.getInstance().release();
		service.stop();
	}

	/**
	 * Records callbacks in order in a thread-safe list, since they arrive off the test thread;
	 * onEnd releases the latch.
	 */
	private static class Process extends PlayerProcess {
		final List<String> events = new CopyOnWriteArrayList<String>();
		final CountDownLatch ended = new CountDownLatch(1);

		@Override public void onStart() { events.add("start"); }
		@Override public void onError(ErrorCode error) { events.add("error:" + error); }
		@Override public void onEnd() {
			events.add("end");
			ended.countDown();
		}
	}

	/** Runs of non-silent 10 ms frames: the stand-in's tones, one a character. */
	private int countTones() {
		// Reads the PCM as 16-bit little-endian mono: 320 bytes are 160 samples, and a frame is
		// loud when any sample's magnitude exceeds 1000. A tone counts once on each quiet-to-loud
		// edge, however many frames it spans, and a trailing partial frame is ignored.
		byte[] pcm;
		synchronized (played) {
			pcm = played.toByteArray();
		}
		int tones = 0;
		boolean inTone = false;
		for (int frame = 0; frame + 320 <= pcm.length; frame += 320) {
			boolean loud = false;
			for (int i = frame; i < frame + 320; i += 2) {
				// The low byte is masked against sign extension, the high byte is shifted up, and
				// the short cast restores the signed sample.
				loud |= Math.abs((short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8))) > 1000;
			}
			if (loud && !inTone)
				tones++;
			inTone = loud;
		}
		return tones;
	}

	@Test
	public void longTextPlaysToTheEnd() throws Exception {
		String text = "今天天气晴朗，适合出门散步。明天会有小雨，请记得带伞。后天气温下降，注意保暖。周末阳光明媚，可以去公园。";
		assertTrue(text.length() > 50);
		Player player = Player.getInstance();
		assertEquals(ErrorCode.NONE, player.init());
		player.setSpeaker("xiaokun");
		player.setConfig("speed", "5");
		Process process = new Process();
		player.playText(text, process);
		// Only start then end may appear, with one tone per character, so no part of the text is
		// dropped.
		assertTrue(process.ended.await(20, TimeUnit.SECONDS));
		assertEquals(List.of("start", "end"), process.events);
		assertEquals(text.length(), countTones());
		assertEquals(PlayerState.PLAYSTATE_STOPPED, player.getPlayerState());
	}

	@Test
	public void synthErrorReachesTheProcess() throws Exception {
		// Re-init with a different secret so synthesis fails. The error reaches the process as
		// CLOUD_RESPONSE_FAILD, onEnd still fires, and no audio is written.
		SdkTestSupport.initSdk(SdkTestSupport.serviceUrl, "other-secret");
		Player player = Player.getInstance();
		player.init();
		Process process = new Process();
		player.playText("你好", process);
		assertTrue(process.ended.await(20, TimeUnit.SECONDS));
		assertTrue(process.events.contains("error:" + ErrorCode.CLOUD_RESPONSE_FAILD));
		assertEquals(0, countTones());
	}
}
