/*
 * Runs the SDK end to end in one test against a local CloudServiceStub. It inits with an account
 * pointing at the stub, parses text into intents, synthesizes speech through the Player, then
 * understands tone bursts fed to the microphone. Each stage is asynchronous, so a one-count
 * CountDownLatch per stage holds the test until that stage's callback arrives before the next
 * begins. Results are printed, not asserted.
 */
package com.synenix.example;

import com.synenix.SdkTestSupport;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.LeleAccout;
import com.synenix.sdk.LeleUtility;
import com.synenix.sdk.player.Player;
import com.synenix.sdk.player.PlayerProcess;
import com.synenix.sdk.speech.Understander;
import com.synenix.sdk.speech.UnderstanderListener;
import com.synenix.sdk.speech.UnderstanderResult;
import com.synenix.sdk.text.SemanticListener;
import com.synenix.sdk.text.SemanticParser;
import com.synenix.sdk.text.SemanticResult;
import com.synenix.stubs.CloudServiceStub;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A short tour of the SDK on Robolectric, against the cloud service stand-in on 127.0.0.1:
 * text understanding, speech synthesis and speech understanding from the microphone.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void tour() throws Exception {
		// The stub gets the same secret as the account below, and its start returns the base URL
		// the account is pointed at.
		CloudServiceStub service = new CloudServiceStub("my-secret", SdkTestSupport.PHRASES, SdkTestSupport.GRAMMAR);
		String url = service.start();

		LeleAccout account = new LeleAccout();
		account.setAppId("10001");
		account.setAppKey("my-key");
		account.setAppSecret("my-secret");
		account.setServiceUrl(url);
		// The permission is granted before init so init runs with it in place.
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
				.grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		System.out.println("init: " + LeleUtility.init(RuntimeEnvironment.getApplication(), account));

		// Both onResult and onError count down, so the await returns on either outcome.
		final CountDownLatch parsed = new CountDownLatch(1);
		new SemanticParser().parseText("请打开灯然后播放", new SemanticListener() {
			@Override public void onResult(SemanticResult result) {
				System.out.println("text understood: " + result.getResult());
				parsed.countDown();
			}
			@Override public void onError(ErrorCode error) {
				System.out.println("text error: " + error);
				parsed.countDown();
			}
		});
		parsed.await();

		// Only onEnd releases this latch; the player is released once playback has ended.
		final CountDownLatch played = new CountDownLatch(1);
		Player player = Player.getInstance();
		player.init();
		player.playText("你好，欢迎使用语音开发包。", new PlayerProcess() {
			@Override public void onStart() { System.out.println("player: start"); }
			@Override public void onError(ErrorCode error) { System.out.println("player error: " + error); }
			@Override public void onEnd() {
				System.out.println("player: end");
				played.countDown();
			}
		});
		played.await();
		player.release();

		// two tone bursts on the microphone: the stand-in hears its second phrase
		SdkTestSupport.feedMicrophone(SdkTestSupport.speech(2));
		// The audio is queued before start so the recorder has it as soon as it opens. onFinish
		// releases the latch.
		final CountDownLatch finished = new CountDownLatch(1);
		new Understander().start(new UnderstanderListener() {
			@Override public void onRecordStart() { System.out.println("speech: record start"); }
			@Override public void onRecording(byte[] data, int volume) { }
			@Override public void onRecordEnd() { System.out.println("speech: record end"); }
			@Override public void onVoiceBegin() { System.out.println("speech: voice begin"); }
			@Override public void onVoiceEnd() { System.out.println("speech: voice end"); }
			@Override public void onVoiceNoFound() { System.out.println("speech: no voice"); }
			// Partial and final results both arrive here, and isFinal tells them apart.
			@Override public void onResult(UnderstanderResult result) {
				System.out.println("speech " + (result.isFinal() ? "final" : "partial") + ": "
						+ result.getText() + " " + result.getActions());
			}
			@Override public void onError(ErrorCode err) { System.out.println("speech error: " + err); }
			@Override public void onFinish() {
				System.out.println("speech: finish");
				finished.countDown();
			}
		});
		finished.await();
		// The stub is stopped only after every stage is done.
		service.stop();
	}
}
