/*
 * Calls CloudRecogTask.handleResponse directly with hand-built JSON and collects what it reports
 * through a RecogListener, so no network is involved. Covers error mapping, dropping of
 * out-of-order partials, speaker and frame-loss fields, and the choice among scored actions. Also
 * covers how RecogTask splits audio into packages.
 */
package com.synenix.sdk.proguard;

import static org.junit.Assert.assertEquals;

import com.synenix.audio.recog.RecogListener;
import com.synenix.audio.recog.RecogParam;
import com.synenix.audio.spect.SpectResult;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.speech.UnderstanderResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules by which CloudRecogTask reads the recognition service's answers.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudRecogTaskTest {
	/**
	 * Filled by the listener below; the tests assert them right after each call.
	 */
	private final List<UnderstanderResult> results = new ArrayList<UnderstanderResult>();
	private final List<ErrorCode> errors = new ArrayList<ErrorCode>();
	private CloudRecogTask task;

	@Before
	public void setUp() {
		task = new CloudRecogTask();
		task.listener = new RecogListener() {
			@Override public void onResult(UnderstanderResult result) { results.add(result); }
			@Override public void onError(ErrorCode error) { errors.add(error); }
			@Override public void onVadRecording(byte[] wav, boolean begin, boolean end, long time) {}
		};
	}

	/**
	 * Builds an answer in which text doubles as words_sequence.
	 */
	private static JSONObject answer(int errnum, String text, String actions) throws Exception {
		return new JSONObject().put("errnum", errnum).put("text", text).put("words_sequence", text)
				.put("actions", actions);
	}

	/**
	 * Builds one action with a scene, a score and a one-entry intent.
	 */
	private static String intent(String scene, double score) {
		return "{\"scene_name\":\"" + scene + "\",\"score\":" + score + ",\"intent\":{\"k\":\"v\"}}";
	}

	@Test
	public void emptyResultAndFailuresAreErrors() throws Exception {
		task.handleResponse(new JSONObject().put("errnum", -117), -1, 0, "");
		// termination is cleared between calls so each answer is handled as if the task were still
		// running.
		task.termination = false;
		task.handleResponse(new JSONObject().put("errnum", -3), -1, 0, "");
		task.termination = false;
		task.handleResponse(new JSONObject().put("text", "x"), -1, 0, "");
		task.termination = false;
		task.handleResponse(answer(0, "", "[]"), -1, 0, "");
		// errnum -117 and an answer with empty text both map to EMPTY_RESULT, errnum -3 to FAILD,
		// and a missing errnum to DATA_ERROR.
		assertEquals(List.of(ErrorCode.CLOUD_RESPONSE_EMPTY_RESULT, ErrorCode.CLOUD_RESPONSE_FAILD,
				ErrorCode.CLOUD_RESPONSE_DATA_ERROR, ErrorCode.CLOUD_RESPONSE_EMPTY_RESULT), errors);
		assertEquals(0, results.size());
	}

	@Test
	public void stalePartialIsDropped() throws Exception {
		// Index 2 arrives before index 1, so the later partial with the lower index is dropped.
		// Index -3 delivers a final result carrying the external information string.
		task.handleResponse(answer(1, "二", "[]"), 2, 0, "");
		task.handleResponse(answer(1, "一", "[]"), 1, 0, "");
		task.handleResponse(answer(0, "三", "[]"), -3, 0, "{\"uid\":1}");
		assertEquals(2, results.size());
		assertEquals("二", results.get(0).getText());
		assertEquals("三", results.get(1).getText());
		assertEquals(true, results.get(1).isFinal());
		assertEquals("{\"uid\":1}", results.get(1).getExternalInformation());
		// start resets the index tracking, so index 1 is accepted again.
		task.start(new RecogParam(), task.listener);
		task.handleResponse(answer(1, "四", "[]"), 1, 0, "");
		assertEquals("四", results.get(2).getText());
	}

	@Test
	public void audioOverTheMaximumIsSentInFull() {
		List<Integer> sent = new ArrayList<Integer>();
		RecogTask splitter = new RecogTask() {
			@Override public void recogWav(byte[] wav, int offset, int count, SpectResult spect, boolean isLast, long time) { sent.add(count); }
			// The first package is whichever is sent while the list is still empty.
			@Override public boolean isFirstPackage() { return sent.isEmpty(); }
			@Override public boolean IsTaskTermination() { return false; }
			@Override public void cancel() {}
		};
		splitter.recog(new byte[RecogTask.MIN_FIRST_WORK_PACKAGE_SIZE], null, false, 0);
		splitter.recog(new byte[RecogTask.MAX_WORK_PACKAGE_SIZE + 4000], null, false, 0);
		splitter.recog(new byte[1000], null, true, 0);
		assertEquals(List.of(RecogTask.MIN_FIRST_WORK_PACKAGE_SIZE, RecogTask.MAX_WORK_PACKAGE_SIZE, 5000), sent);
	}

	@Test
	public void speakerAndLostFramesAreParsed() throws Exception {
		// lost_frame_status 2 is SERIOUS and 1 is SLIGHT, and vp gender 2 with age 3 gives MALE
		// and YOUTH. Gender 7 or a non-numeric age gives UNKOWN.
		JSONObject json = answer(1, "一", "[]").put("lost_frame_status", 2)
				.put("vp", new JSONObject().put("gender", 2).put("age", 3));
		task.handleResponse(json, 1, 0, "");
		json = answer(1, "二", "[]").put("lost_frame_status", 1)
				.put("vp", new JSONObject().put("gender", 7).put("age", "old"));
		task.handleResponse(json, 2, 0, "");
		assertEquals(UnderstanderResult.FrameMissingStatus.SERIOUS, results.get(0).getFrameStatus());
		assertEquals(UnderstanderResult.SpeakerGender.MALE, results.get(0).getSpeakerGender());
		assertEquals(UnderstanderResult.SpeakerAgeGroup.YOUTH, results.get(0).getSpeakerAgeGroup());
		assertEquals(UnderstanderResult.FrameMissingStatus.SLIGHT, results.get(1).getFrameStatus());
		assertEquals(UnderstanderResult.SpeakerGender.UNKOWN, results.get(1).getSpeakerGender());
		assertEquals(UnderstanderResult.SpeakerAgeGroup.UNKOWN, results.get(1).getSpeakerAgeGroup());
	}

	@Test
	public void parseActionsKeepsTheEqualTopScores() throws Exception {
		// Only the actions tied at the top score, 0.9, are kept, and the spoken text is written
		// into the kept intents. An intent holding the value error, or input that is not JSON,
		// yields an empty string.
		String actions = "[" + intent("<a>", 0.5) + "," + intent("<b>", 0.9) + "," + intent("<c>", 0.9) + "]";
		JSONArray kept = new JSONArray(task.parseActions("t", actions));
		assertEquals(2, kept.length());
		assertEquals(0.9, kept.getJSONObject(0).getDouble("score"), 0);
		assertEquals("t", kept.getJSONObject(1).getJSONObject("intent").getString("text"));
		String invalid = "[{\"scene_name\":\"<a>\",\"score\":1,\"intent\":{\"k\":\"error\"}}]";
		assertEquals("", task.parseActions("t", invalid));
		assertEquals("", task.parseActions("t", "not json"));
	}
}
