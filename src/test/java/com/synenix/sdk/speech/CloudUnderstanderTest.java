/*
 * Runs Understander against a local CloudServiceStub with synthetic microphone audio. It checks
 * the order of listener events, the final result, and how a scene weight file narrows the actions,
 * plus the silence, cancel and uninitialized paths. The number of tone bursts chooses which phrase
 * the stub returns: two and three give different texts.
 */
package com.synenix.sdk.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.synenix.SdkTestSupport;
import com.synenix.SdkTestSupport.RecordingListener;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.LeleUtility;
import com.synenix.sdk.helper.InitHelper;
import com.synenix.sdk.helper.InitRes;
import com.synenix.stubs.CloudServiceStub;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudUnderstanderTest {
	private CloudServiceStub service;

	@Before
	public void setUp() throws Exception {
		service = SdkTestSupport.startService();
	}

	@After
	public void tearDown() {
		// Scene weights are global, so unloading them keeps one test's weights out of the next.
		InitHelper.unloadScene();
		service.stop();
	}

	/**
	 * Audio is queued before start so recording reads it at once; awaitFinish must report that
	 * onFinish arrived.
	 */
	private static RecordingListener understand(Understander understander, int bursts) throws Exception {
		SdkTestSupport.feedMicrophone(SdkTestSupport.speech(bursts));
		RecordingListener listener = new RecordingListener();
		assertEquals(ErrorCode.NONE, understander.start(listener));
		assertTrue(listener.awaitFinish());
		return listener;
	}

	/**
	 * Requires first to occur and precede second. A missing second has index -1 and fails the
	 * check. The message prints the whole event list.
	 */
	private static void assertBefore(List<String> events, String first, String second) {
		assertTrue(events.toString(), events.indexOf(first) >= 0 && events.indexOf(first) < events.indexOf(second));
	}

	@Test
	public void burstsAreUnderstoodAsThePhrases() throws Exception {
		Understander understander = new Understander();
		RecordingListener listener = understand(understander, 2);
		List<String> events = listener.events;
		// Recording starts first and audio flows before voice is detected. Record end and the
		// final result both precede finish, which is always last.
		assertEquals(events.toString(), "recordStart", events.get(0));
		assertBefore(events, "recording", "voiceBegin");
		assertBefore(events, "voiceBegin", "voiceEnd");
		assertBefore(events, "recordEnd", "finish");
		assertBefore(events, "finalResult", "finish");
		assertEquals("finish", events.get(events.size() - 1));
		UnderstanderResult result = listener.finalResult();
		assertEquals("播放音乐", result.getText());
		// The word sequence puts a space between characters, and two actions come back when no
		// scene weight is loaded.
		assertEquals("播 放 音 乐", result.getWordsSequence());
		assertEquals(2, new JSONArray(result.getActions()).length());

		// The same Understander is reused, so a second start after finish must work.
		listener = understand(understander, 3);
		assertEquals("播放新闻", listener.finalResult().getText());
		assertTrue(listener.errors.toString(), listener.errors.isEmpty());
	}

	@Test
	public void sceneWeightKeepsTheWeightedScene() throws Exception {
		// A weight file boosting <music> leaves only that scene's action out of the two.
		InitRes res = SdkTestSupport.writeRes(new String[] {InitHelper.SEMANTIC_RES_TAG_SCENE_DAT},
				"{\"<music>\": 2.0}".getBytes(StandardCharsets.UTF_8));
		assertEquals(ErrorCode.NONE, InitHelper.loadScene(res));
		UnderstanderResult result = understand(new Understander(), 2).finalResult();
		JSONArray actions = new JSONArray(result.getActions());
		assertEquals(1, actions.length());
		assertEquals("<music>", actions.getJSONObject(0).getString("scene_name"));
	}

	@Test
	public void badSceneDataIsAFormatError() throws Exception {
		// Scene data must be JSON; key=value text is rejected at load time.
		InitRes res = SdkTestSupport.writeRes(new String[] {InitHelper.SEMANTIC_RES_TAG_SCENE_DAT},
				"<music>=2".getBytes(StandardCharsets.UTF_8));
		assertEquals(ErrorCode.LOCAL_ENGINE_INIT_RES_FORMAT_ERROR, InitHelper.loadScene(res));
	}

	@Test
	public void silenceGivesVoiceNotFound() throws Exception {
		Understander understander = new Understander();
		// With setVadHead(500) and an empty microphone, voiceNoFound comes first, then
		// RECORD_VOICE_NOT_ENOUGH, then finish.
		understander.setVadHead(500);
		SdkTestSupport.feedMicrophone(new byte[0]);
		RecordingListener listener = new RecordingListener();
		understander.start(listener);
		assertTrue(listener.awaitFinish());
		assertBefore(listener.events, "voiceNoFound", "error:" + ErrorCode.RECORD_VOICE_NOT_ENOUGH);
		assertBefore(listener.events, "error:" + ErrorCode.RECORD_VOICE_NOT_ENOUGH, "finish");
	}

	@Test
	public void cancelStillFinishes() throws Exception {
		SdkTestSupport.feedMicrophone(SdkTestSupport.speech(2));
		Understander understander = new Understander();
		RecordingListener listener = new RecordingListener();
		understander.start(listener);
		// The assertions follow cancel without waiting, so recordEnd and finish must already be
		// delivered when cancel returns.
		Thread.sleep(300);
		understander.cancel();
		assertEquals("finish", listener.events.get(listener.events.size() - 1));
		assertTrue(listener.events.contains("recordEnd"));
	}

	@Test
	public void startBeforeInitIsRefused() {
		// After release, start refuses with UTILITY_UNINITIALIZED.
		LeleUtility.release();
		assertEquals(ErrorCode.UTILITY_UNINITIALIZED, new Understander().start(new RecordingListener()));
	}
}
