/*
 * Shared Robolectric fixtures. startService launches CloudServiceStub with the secret, phrases and
 * grammar and points the SDK at the URL it returns. speech builds seeded PCM that feedMicrophone
 * plays through the shadowed AudioRecord, writeRes lays resource files out in a new directory, and
 * awaitInit and the two listener classes turn callbacks into blocking waits with time limits.
 */
package com.synenix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.LeleAccout;
import com.synenix.sdk.LeleUtility;
import com.synenix.sdk.helper.InitListener;
import com.synenix.sdk.helper.InitRes;
import com.synenix.sdk.helper.ResPath;
import com.synenix.sdk.speech.UnderstanderListener;
import com.synenix.sdk.speech.UnderstanderResult;
import com.synenix.sdk.text.SemanticListener;
import com.synenix.sdk.text.SemanticResult;
import com.synenix.stubs.CloudServiceStub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * What the tests share: the account, the test audio fed to the microphone, resource files and a
 * listener that writes down what it hears.
 */
public class SdkTestSupport {
	/**
	 * The same secret goes to CloudServiceStub and to the SDK account in startService.
	 */
	public static final String APP_SECRET = "secret-1";
	public static final Charset GBK = Charset.forName("GBK");
	/**
	 * 16 kHz 16-bit mono audio takes 32 bytes per millisecond.
	 */
	private static final int BYTES_PER_MS = 32;
	/** The stand-ins' phrases, picked by the number of bursts, and grammar lines. */
	public static final List<String> PHRASES = List.of("打开灯", "播放音乐", "播放新闻");
	public static final List<String> GRAMMAR = List.of("灯\t<light>", "音乐\t<music>", "播放\t<radio>", "新闻\t<news>");

	/** Starts the cloud service stand-in and initialises the SDK with an account pointing there. */
	public static CloudServiceStub startService() throws IOException {
		CloudServiceStub service = new CloudServiceStub(APP_SECRET, PHRASES, GRAMMAR);
		// start returns the service URL, which is kept in serviceUrl and used for the account.
		serviceUrl = service.start();
		initSdk(serviceUrl, APP_SECRET);
		return service;
	}

	public static String serviceUrl;

	/** The date the given number of days from today, as yyyy-MM-dd. */
	public static String daysFromToday(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, days);
		// Counts from the current local date and formats with the default locale.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.getTime());
	}

	/** Lines joined with line breaks, in the given charset. */
	public static byte[] lines(List<String> lines, Charset charset) {
		// Joined with CRLF, with no trailing break.
		return String.join("\r\n", lines).getBytes(charset);
	}

	/** Initialises the SDK on the application context with an account whose service is at url. */
	public static ErrorCode initSdk(String url, String secret) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		LeleAccout account = new LeleAccout();
		account.setAppId("10001");
		account.setAppKey("key-1");
		account.setAppSecret(secret);
		account.setServiceUrl(url);
		// init's ErrorCode is returned unchanged for the test to check.
		return LeleUtility.init(app, account);
	}

	/**
	 * Low noise throughout with a tone burst (300 ms) for each word, 300 ms apart, and 1.5 s of
	 * noise after the last.
	 */
	public static byte[] speech(int bursts) {
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		// Seeding with the burst count makes each call give the same bytes for the same count.
		Random random = new Random(bursts);
		// For two bursts the total is 500 + 300 + 300 + 300 + 1500 = 2900 ms, or 92800 bytes.
		addAudio(pcm, random, 500, 0);
		for (int i = 0; i < bursts; i++) {
			addAudio(pcm, random, 300, 3000);
			addAudio(pcm, random, i + 1 < bursts ? 300 : 1500, 0);
		}
		return pcm.toByteArray();
	}

	public static byte[] join(byte[]... parts) {
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			pcm.writeBytes(part);
		}
		return pcm.toByteArray();
	}

	private static void addAudio(ByteArrayOutputStream pcm, Random random, int ms, int toneAmplitude) {
		for (int i = 0; i < ms * 16; i++) {
			// Noise is uniform in -20..20, far below the tone amplitude of 3000.
			int sample = random.nextInt(41) - 20;
			// A 440 Hz sine at 16000 samples per second, so 16 samples per millisecond.
			sample += (int) (toneAmplitude * Math.sin(2 * Math.PI * 440 * i / 16000));
			// Written low byte first, the little-endian order that GetWavVolume reads.
			pcm.write(sample & 0xFF);
			pcm.write((sample >> 8) & 0xFF);
		}
	}

	/** The microphone gives this audio, then noise, at twice the speed of real time. */
	public static void feedMicrophone(byte[] pcm) {
		ShadowAudioRecord.AudioRecordSource source = new ShadowAudioRecord.AudioRecordSource() {
			private final byte[] audio = pcm;
			private final Random random = new Random(7);
			// One shared source whose position is never reset, so once the audio is used up every
			// recorder reads noise.
			private int position = 0;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// Rounded down to whole samples so position stays on a sample boundary.
				size -= size % 2;
				for (int i = 0; i < size; i += 2) {
					// A final odd byte of audio is never copied, because both bytes of a sample
					// must lie inside the array.
					if (position + 1 < audio.length) {
						data[offset + i] = audio[position];
						data[offset + i + 1] = audio[position + 1];
					} else {
						int noise = random.nextInt(41) - 20;
						// The same noise range as the gaps in speech.
						data[offset + i] = (byte) noise;
						data[offset + i + 1] = (byte) (noise >> 8);
					}
					position += 2;
				}
				try {
					// Sleeps for half the audio's duration: 3200 bytes is 100 ms of audio and a 50
					// ms sleep.
					Thread.sleep(size / BYTES_PER_MS / 2);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		};
		// Every AudioRecord made from now on reads this one source until the provider is replaced.
		ShadowAudioRecord.setSourceProvider(record -> source);
	}

	/** An InitRes in SDCARD mode naming files written to a new folder. */
	public static InitRes writeRes(String[] tags, byte[]... contents) throws IOException {
		File dir = Files.createTempDirectory("res").toFile();
		InitRes res = new InitRes();
		// Each tag is its own file name; only tags with matching contents get a file, so any extra
		// tags name files that do not exist.
		res.setResPath(new ResPath(ResPath.ResPathMode.SDCARD, dir.getAbsolutePath()));
		for (int i = 0; i < tags.length; i++) {
			res.addRes(tags[i], tags[i]);
			if (i < contents.length)
				Files.write(new File(dir, tags[i]).toPath(), contents[i]);
		}
		return res;
	}

	/** Waits for the InitListener that an init call is handed, and gives what it heard. */
	public interface InitCall {
		ErrorCode start(InitListener listener);
	}

	public static ErrorCode awaitInit(InitCall call) throws InterruptedException {
		final ErrorCode[] heard = new ErrorCode[1];
		final CountDownLatch latch = new CountDownLatch(1);
		// The listener stores the code and opens the latch, possibly from another thread; the
		// latch also makes that write visible here.
		ErrorCode started = call.start(error -> {
			heard[0] = error;
			latch.countDown();
		});
		// A non-NONE return from the call is passed back without waiting.
		if (started != ErrorCode.NONE)
			return started;
		// After 10 seconds with no callback, heard[0] is still null, and null is returned.
		latch.await(10, TimeUnit.SECONDS);
		return heard[0];
	}

	/** Writes down each callback by name, with the results and errors heard. */
	public static class RecordingListener extends UnderstanderListener {
		/**
		 * Synchronized lists, because callbacks and test reads may run on different threads.
		 */
		public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		public final List<UnderstanderResult> results = Collections.synchronizedList(new ArrayList<UnderstanderResult>());
		public final List<ErrorCode> errors = Collections.synchronizedList(new ArrayList<ErrorCode>());
		/**
		 * finished opens on onFinish and resulted on the first onResult; a later countDown on an
		 * open latch does nothing.
		 */
		private final CountDownLatch finished = new CountDownLatch(1);
		private final CountDownLatch resulted = new CountDownLatch(1);

		@Override public void onRecordStart() { events.add("recordStart"); }
		@Override public void onRecording(byte[] data, int volume) {
			// "recording" is written once, however many chunks arrive.
			if (!events.contains("recording")) events.add("recording");
		}
		@Override public void onRecordEnd() { events.add("recordEnd"); }
		@Override public void onVoiceBegin() { events.add("voiceBegin"); }
		@Override public void onVoiceEnd() { events.add("voiceEnd"); }
		@Override public void onVoiceNoFound() { events.add("voiceNoFound"); }
		@Override public void onResult(UnderstanderResult result) {
			events.add(result.isFinal() ? "finalResult" : "partialResult");
			results.add(result);
			resulted.countDown();
		}
		@Override public void onError(ErrorCode err) {
			events.add("error:" + err);
			errors.add(err);
		}
		@Override public void onFinish() {
			events.add("finish");
			finished.countDown();
		}

		public boolean awaitFinish() throws InterruptedException {
			return finished.await(20, TimeUnit.SECONDS);
		}

		public boolean awaitResult() throws InterruptedException {
			return resulted.await(20, TimeUnit.SECONDS);
		}

		public UnderstanderResult finalResult() {
			// Iterating a synchronized list needs its lock held; null is returned when no final
			// result has arrived.
			synchronized (results) {
				for (UnderstanderResult result : results) {
					if (result.isFinal())
						return result;
				}
			}
			return null;
		}
	}

	/** Waits for a semantic result or error. */
	public static class SemanticRecorder extends SemanticListener {
		/**
		 * volatile so the test thread sees writes made on the callback thread.
		 */
		public volatile SemanticResult result;
		public volatile ErrorCode error;
		private final CountDownLatch done = new CountDownLatch(1);

		@Override public void onResult(SemanticResult result) {
			this.result = result;
			done.countDown();
		}
		@Override public void onError(ErrorCode error) {
			this.error = error;
			done.countDown();
		}

		/**
		 * Returns after the first callback or after 20 seconds; on a time-out both fields may
		 * still be null.
		 */
		public SemanticRecorder await() throws InterruptedException {
			done.await(20, TimeUnit.SECONDS);
			return this;
		}
	}
}
