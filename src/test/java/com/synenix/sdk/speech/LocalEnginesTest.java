/*
 * Brings up each local engine from resource files written per test, feeds made-up microphone audio
 * and checks what the recording listeners collect. Every init goes through awaitInit and must
 * report ErrorCode.NONE before its engine is used. setUp points the SDK at a loopback URL, and
 * tearDown releases every engine and restores the VAD tail setting, so each test starts with
 * nothing initialised; the test of uninitialised engines depends on that. Across the tests, the
 * number of bursts in a clip picks which phrase or word is expected: one burst the first, two
 * bursts the next.
 */
package com.synenix.sdk.speech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.synenix.SdkTestSupport;
import com.synenix.audio.vad.VadEnhancer;
import com.synenix.common.ResLoader;
import com.synenix.SdkTestSupport.RecordingListener;
import com.synenix.SdkTestSupport.SemanticRecorder;
import com.synenix.sdk.EngineMode;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.helper.InitHelper;
import com.synenix.sdk.helper.InitRes;
import com.synenix.sdk.helper.IsolatedWordInitParam;
import com.synenix.sdk.helper.RecogInitParam;
import com.synenix.sdk.helper.ResPath;
import com.synenix.sdk.helper.SemanticInitParam;
import com.synenix.sdk.helper.VadEnhancerInitParam;
import com.synenix.sdk.helper.WakeupInitParam;
import com.synenix.sdk.proguard.VadConfig;
import com.synenix.sdk.proguard.VadOutput;
import com.synenix.sdk.text.SemanticParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The local engines, each started by its InitHelper call with files in SDCARD mode.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalEnginesTest {
	/**
	 * Both recognition tags in the order writeRes pairs them with their contents; initResErrors
	 * passes only the first content to get a missing resource.
	 */
	private static final String[] RECOG_TAGS = {InitHelper.RECOG_RES_TAG_AMFN_DAT, InitHelper.RECOG_RES_TAG_GRAPHFN_DAT};
	/**
	 * Order matters: the wakeup test expects the one-burst clip to spot the first word and the
	 * two-burst clip the second.
	 */
	private static final List<String> WAKEUP_WORDS = List.of("你好小乐", "小乐小乐");

	@Before
	public void setUp() {
		// The local engines need no server, so no service is started and the SDK only gets a
		// loopback URL.
		SdkTestSupport.initSdk("http://127.0.0.1:1", SdkTestSupport.APP_SECRET);
	}

	@After
	public void tearDown() {
		// Every engine is released after each test so that the next test starts with none
		// initialised.
		InitHelper.releaseRecogEngine();
		InitHelper.releaseSemanticEngine();
		InitHelper.releaseWakeupEngine();
		InitHelper.releaseIsolatedWordEngine();
		InitHelper.releaseVadEnhancer();
		// vadModelDrivesVoiceBeginAndEnd raises maxTailingSil to 0.5; putting 0.2 back restores
		// the 0.2 s tail that the first half of that test relies on.
		InitHelper.updateVadEnhancerParam("maxTailingSil=0.2");
	}

	private static void initSemantic() throws Exception {
		// Grammar lines are written as UTF-8, while the recognition phrases and wakeup words below
		// are GBK.
		InitRes res = SdkTestSupport.writeRes(new String[] {InitHelper.SEMANTIC_RES_TAG_GRAMMAR_TREE_DAT},
				SdkTestSupport.lines(SdkTestSupport.GRAMMAR, StandardCharsets.UTF_8));
		// Requiring NONE here makes a failing grammar load stop the test at init rather than show
		// up later as a wrong parse.
		assertEquals(ErrorCode.NONE, SdkTestSupport.awaitInit(l -> InitHelper.initSemanticEngine(res, new SemanticInitParam(), l)));
	}

	private static void initRecog() throws Exception {
		// The acoustic-model tag gets the bytes "am" and the graph tag gets the GBK phrase list.
		InitRes res = SdkTestSupport.writeRes(RECOG_TAGS, "am".getBytes(),
				SdkTestSupport.lines(SdkTestSupport.PHRASES, SdkTestSupport.GBK));
		assertEquals(ErrorCode.NONE, SdkTestSupport.awaitInit(l -> InitHelper.initRecogEngine(res, new RecogInitParam(), l)));
	}

	private static RecordingListener run(Understander understander, byte[] audio) throws Exception {
		// Audio is queued before start, the order every test here keeps, and each run gets a fresh
		// listener so results of earlier runs stay apart.
		SdkTestSupport.feedMicrophone(audio);
		RecordingListener listener = new RecordingListener();
		assertEquals(ErrorCode.NONE, understander.start(listener));
		// awaitFinish must return true, so a run that never finishes fails the test instead of
		// returning an empty listener.
		assertTrue(listener.awaitFinish());
		return listener;
	}

	@Test
	public void localTextUnderstanding() throws Exception {
		initSemantic();
		SemanticParser parser = new SemanticParser();
		parser.setEngineMode(EngineMode.LOCAL);
		SemanticRecorder listener = new SemanticRecorder();
		parser.parseText("播放新闻", listener);
		// The result string is a JSON array of intents; the text must match two grammar entries, a
		// <radio> one first and a second scored 0.5.
		JSONArray intents = new JSONArray(listener.await().result.getResult());
		assertEquals(2, intents.length());
		assertEquals("<radio>", intents.getJSONObject(0).getString("scene_name"));
		assertEquals(0.5, intents.getJSONObject(1).getDouble("score"), 1e-6);
	}

	@Test
	public void localSpeechUnderstanding() throws Exception {
		initRecog();
		initSemantic();
		Understander understander = new Understander();
		understander.setEngineMode(EngineMode.LOCAL);
		// One burst is expected to be recognised as the first command, and the local grammar is
		// expected to turn it into a <light> action.
		UnderstanderResult result = run(understander, SdkTestSupport.speech(1)).finalResult();
		assertEquals("打开灯", result.getText());
		assertEquals("<light>", new JSONArray(result.getActions()).getJSONObject(0).getString("scene_name"));
		// The same Understander is reused, so nothing from the first run may carry over: two
		// bursts must give the next phrase.
		assertEquals("播放音乐", run(understander, SdkTestSupport.speech(2)).finalResult().getText());
		VadOutput output = new VadOutput();
		// No VAD model is initialised here and the input is null, so the expected state is that
		// speech has not begun.
		new VadEnhancer().process(null, new VadConfig(), output);
		assertEquals(VadOutput.VadState.VAD_SPEECH_NO_BEGIN, output.getState());
	}

	@Test
	public void wakeupWordsAreSpottedUntilCancel() throws Exception {
		InitRes res = SdkTestSupport.writeRes(new String[] {InitHelper.WAKUP_ERS_TAG_HEY_DAT},
				SdkTestSupport.lines(WAKEUP_WORDS, SdkTestSupport.GBK));
		assertEquals(ErrorCode.NONE, SdkTestSupport.awaitInit(l -> InitHelper.initWakeupEngine(res, new WakeupInitParam(), l)));
		// The threshold is set after the engine is up and before the Wakeuper starts.
		InitHelper.updateWakeupParam("threshold=0.6");
		Wakeuper wakeuper = new Wakeuper();
		ArrayList<WakeupWord> words = new ArrayList<WakeupWord>();
		for (String word : WAKEUP_WORDS) {
			words.add(new WakeupWord(WakeupWord.WakeupWordType.WAKEUP, word, ""));
		}
		wakeuper.setWakeupWords(words);
		// Both clips are joined into one stream, so a single start must spot both words in turn.
		SdkTestSupport.feedMicrophone(SdkTestSupport.join(SdkTestSupport.speech(1), SdkTestSupport.speech(2)));
		RecordingListener listener = new RecordingListener();
		assertEquals(ErrorCode.NONE, wakeuper.start(listener));
		// Polls every 100 ms for at most 100 rounds, about 10 s, until two results arrive; the
		// cancel that follows must still leave finish as the listener's last event.
		for (int i = 0; i < 100 && listener.results.size() < 2; i++) {
			Thread.sleep(100);
		}
		wakeuper.cancel();
		assertEquals(2, listener.results.size());
		assertEquals(WAKEUP_WORDS.get(0), listener.results.get(0).getText());
		assertEquals(WAKEUP_WORDS.get(1), listener.results.get(1).getText());
		assertEquals("finish", listener.events.get(listener.events.size() - 1));
	}

	@Test
	public void isolatedWordIsRecognised() throws Exception {
		InitRes res = SdkTestSupport.writeRes(new String[] {InitHelper.ISOLATED_RES_TAG_SYSDIC_CN_DAT}, "打开\n关闭".getBytes(SdkTestSupport.GBK));
		assertEquals(ErrorCode.NONE, SdkTestSupport.awaitInit(l -> InitHelper.initIsolatedWordEngine(res, new IsolatedWordInitParam(), l)));
		IsolatedWordRecognizer recognizer = new IsolatedWordRecognizer();
		recognizer.setIsolatedWords(new ArrayList<String>(List.of("打开", "关闭")));
		// Pass 1 feeds one burst and expects the first dictionary word; pass 2 feeds two bursts
		// and expects the second. Each pass needs its own clip and listener.
		for (int bursts = 1; bursts <= 2; bursts++) {
			SdkTestSupport.feedMicrophone(SdkTestSupport.speech(bursts));
			RecordingListener listener = new RecordingListener();
			assertEquals(ErrorCode.NONE, recognizer.start(listener));
			assertTrue(listener.awaitFinish());
			List<IsolatedWordResult> words = listener.finalResult().getIsolatedWordResultList();
			assertEquals(1, words.size());
			assertEquals(bursts == 1 ? "打开" : "关闭", words.get(0).getWord());
			// Confidence must lie strictly between 0 and 1.
			assertTrue(words.get(0).getConfidence() > 0 && words.get(0).getConfidence() < 1);
		}

		// With an empty word list the run still finishes but reports EMPTY_RESULT as its only
		// error; the return code of start is not checked here.
		recognizer.setIsolatedWords(new ArrayList<String>());
		SdkTestSupport.feedMicrophone(SdkTestSupport.speech(1));
		RecordingListener listener = new RecordingListener();
		recognizer.start(listener);
		assertTrue(listener.awaitFinish());
		assertEquals(List.of(ErrorCode.EMPTY_RESULT), listener.errors);
	}

	@Test
	public void vadModelDrivesVoiceBeginAndEnd() throws Exception {
		initRecog();
		initSemantic();
		InitRes res = SdkTestSupport.writeRes(new String[] {InitHelper.VAD_DAT}, "vad".getBytes());
		assertEquals(ErrorCode.NONE, SdkTestSupport.awaitInit(l -> InitHelper.initVadEnhancer(res, new VadEnhancerInitParam(), l)));
		Understander understander = new Understander();
		understander.setEngineMode(EngineMode.LOCAL);
		// Turns on model-driven VAD, which needs the VAD enhancer that was initialised just above.
		understander.setVadEnhanceByModel(true);
		// 0.2 s of tailing silence ends the voice inside the 0.3 s between two bursts
		RecordingListener listener = run(understander, SdkTestSupport.speech(2));
		assertTrue(listener.events.indexOf("voiceBegin") < listener.events.indexOf("voiceEnd"));
		// With a 0.2 s tail the voice ends after the first burst, so only one burst is recognised
		// and the first phrase is expected.
		assertEquals("打开灯", listener.finalResult().getText());
		// A 0.5 s tail outlasts the 0.3 s gap, so both bursts stay in one utterance and the
		// two-burst phrase is expected.
		InitHelper.updateVadEnhancerParam("maxTailingSil=0.5");
		assertEquals("播放音乐", run(understander, SdkTestSupport.speech(2)).finalResult().getText());
	}

	@Test
	public void enginesUsedBeforeInitAreUninitialized() throws Exception {
		// Nothing is initialised in this test; it relies on tearDown having released every engine.
		SemanticParser parser = new SemanticParser();
		parser.setEngineMode(EngineMode.LOCAL);
		SemanticRecorder semantic = new SemanticRecorder();
		parser.parseText("打开灯", semantic);
		// The semantic error comes through the listener, not through the return value of
		// parseText.
		assertEquals(ErrorCode.LOCAL_ENGINE_UNINITIALIZED, semantic.await().error);

		Understander understander = new Understander();
		understander.setEngineMode(EngineMode.LOCAL);
		// For speech, the code only has to be among the reported errors.
		assertTrue(run(understander, SdkTestSupport.speech(1)).errors.contains(ErrorCode.LOCAL_ENGINE_UNINITIALIZED));
	}

	@Test
	public void initResErrors() throws Exception {
		InitRes missing = SdkTestSupport.writeRes(RECOG_TAGS, "am".getBytes());
		// Only the first of the two tags has a file, so init fails at once, with RES_NOT_FOUND as
		// its return value; the listener does nothing because no callback is awaited.
		assertEquals(ErrorCode.LOCAL_ENGINE_INIT_RES_NOT_FOUND, InitHelper.initRecogEngine(missing, new RecogInitParam(), e -> { }));
		assertEquals(ErrorCode.PARAM_INVALID, InitHelper.initRecogEngine(missing, null, e -> { }));
		// A dictionary holding only CR, LF and spaces gets past the synchronous checks, but the
		// init callback reports DIC_SET_ERROR.
		InitRes blank = SdkTestSupport.writeRes(new String[] {InitHelper.ISOLATED_RES_TAG_SYSDIC_CN_DAT}, "\r\n  \n".getBytes());
		assertEquals(ErrorCode.LOCAL_ENGINE_DIC_SET_ERROR,
				SdkTestSupport.awaitInit(l -> InitHelper.initIsolatedWordEngine(blank, new IsolatedWordInitParam(), l)));
	}

	@Test
	public void assetFilesAreReadWithAndWithoutFolder() {
		InitRes root = new InitRes();
		root.addRes("font", "images/clock_font.png");
		InitRes folder = new InitRes();
		folder.setResPath(new ResPath(ResPath.ResPathMode.ASSETS, "images"));
		folder.addRes("font", "clock_font.png");
		// The root form names the file together with its folder, while the folder form sets the
		// ASSETS path "images" and names the file alone; both must give the same non-empty bytes.
		byte[] fromRoot = ResLoader.getResDataFromLocalRes(RuntimeEnvironment.getApplication(), root, "font");
		assertTrue(fromRoot != null && fromRoot.length > 0);
		assertArrayEquals(fromRoot, ResLoader.getResDataFromLocalRes(RuntimeEnvironment.getApplication(), folder, "font"));
	}
}
