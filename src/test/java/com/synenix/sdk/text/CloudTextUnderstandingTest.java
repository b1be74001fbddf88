/*
 * Runs SemanticParser, with no engine mode set, against the service that setUp starts and tearDown
 * stops. The tests cover an answer with two intents, a refused signature, a refused connection and
 * argument checks.
 */
package com.synenix.sdk.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.synenix.SdkTestSupport;
import com.synenix.SdkTestSupport.SemanticRecorder;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.LeleUtility;
import com.synenix.stubs.CloudServiceStub;

import java.net.ServerSocket;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudTextUnderstandingTest {
	private CloudServiceStub service;

	@Before
	public void setUp() throws Exception {
		service = SdkTestSupport.startService();
	}

	@After
	public void tearDown() {
		service.stop();
	}

	@Test
	public void textWithTwoKeywordsGivesBothIntents() throws Exception {
		SemanticRecorder listener = new SemanticRecorder();
		// The text holds both keywords, and the intents are expected in grammar order: the <light>
		// entry first, then the one for the second keyword.
		assertEquals(ErrorCode.NONE, new SemanticParser().parseText("请打开灯然后播放", listener));
		listener.await();
		assertNull(listener.error);
		JSONArray intents = new JSONArray(listener.result.getResult());
		assertEquals(2, intents.length());
		assertEquals("<light>", intents.getJSONObject(0).getString("scene_name"));
		assertEquals("播放", intents.getJSONObject(1).getJSONObject("intent").getString("keyword"));
	}

	@Test
	public void wrongSecretIsRefused() throws Exception {
		// Re-initialising with another secret makes the request signature differ from the one the
		// service computes, so the service answers errnum -1, which must reach the listener as
		// CLOUD_RESPONSE_FAILD.
		SdkTestSupport.initSdk(SdkTestSupport.serviceUrl, "other-secret");
		SemanticRecorder listener = new SemanticRecorder();
		new SemanticParser().parseText("打开灯", listener);
		assertEquals(ErrorCode.CLOUD_RESPONSE_FAILD, listener.await().error);
	}

	@Test
	public void refusedConnectionIsReported() throws Exception {
		int port;
		// Port 0 takes a free port, and closing the socket before the request leaves nothing
		// listening there, so the connection fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		SdkTestSupport.initSdk("http://127.0.0.1:" + port, SdkTestSupport.APP_SECRET);
		SemanticRecorder listener = new SemanticRecorder();
		new SemanticParser().parseText("打开灯", listener);
		assertEquals(ErrorCode.CLOUD_REQUEST_CONNECT_FAILED, listener.await().error);
	}

	@Test
	public void parseChecksItsArguments() {
		SemanticParser parser = new SemanticParser();
		// An empty text and a null listener are both refused through the return value.
		assertEquals(ErrorCode.PARAM_INVALID, parser.parseText("", new SemanticRecorder()));
		assertEquals(ErrorCode.PARAM_INVALID, parser.parseText("打开灯", null));
		// Release comes last, so the argument checks above run with the SDK as setUp left it;
		// after it, even a valid call gives UTILITY_UNINITIALIZED.
		LeleUtility.release();
		assertEquals(ErrorCode.UTILITY_UNINITIALIZED, parser.parseText("打开灯", new SemanticRecorder()));
	}
}
