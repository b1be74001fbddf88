/*
 * Posts each request body over HTTP, retrying time-outs and connection failures, and reports the
 * outcome through one of four handler methods. post queues work on a lazily created single daemon
 * thread, execute runs the attempts and send makes one round trip. A shared generation counter
 * ties cancelling to running work: each request keeps the value it was posted under and stays
 * silent once that value changes. maxRetries and timeoutMs are read at each attempt, so changes to
 * them reach requests already queued.
 */
package com.synenix.utils.http;

import com.synenix.common.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts JSON requests over HttpURLConnection, one at a time on one background thread, in the
 * order posted. Cancelling silences the requests posted before it; later posts work as usual.
 */
public class AsyncHttpClient {
	private static final int RESULT_SUCCESS = 0;
	private static final int RESULT_CONNECT_FAILED = 1;
	private static final int RESULT_TIME_OUT = 2;
	private static final int RESULT_DATA_INVALID = 3;

	private ExecutorService executor = null;
	/**
	 * Retries after the first attempt: 0 means one attempt, and 2 means up to three.
	 */
	private volatile int maxRetries = 0;
	private volatile int retrySleepMs = 0;
	private volatile int timeoutMs = 10000;
	/** Bumped by every cancel; a request posted under an older generation stays silent. */
	private volatile int generation = 0;

	public void setMaxRetriesAndTimeout(int retries, int sleepMs) {
		this.maxRetries = retries;
		this.retrySleepMs = sleepMs;
	}

	public void setTimeout(int ms) {
		this.timeoutMs = ms;
	}

	public void post(final String url, final HttpEntity entity, final String contentType,
			final JsonHttpResponseHandler handler) {
		// Captured before queuing, so a cancel made while the request waits also silences it.
		final int postedGeneration = generation;
		// Synchronized creation lets concurrent first posts share one executor; the daemon thread
		// does not keep the process alive.
		synchronized (this) {
			if (executor == null) {
				executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
					@Override
					public Thread newThread(Runnable runnable) {
						Thread thread = new Thread(runnable, AsyncHttpClient.class.getSimpleName());
						thread.setDaemon(true);
						return thread;
					}
				});
			}
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				execute(url, entity, contentType, handler, postedGeneration);
			}
		});
	}

	public void cancelAllRequests(boolean mayInterruptIfRunning) {
		// Requests still queued make no attempt; one in flight ends after its current attempt and
		// skips its callback.
		generation++;
	}

	protected int getGeneration() {
		return generation;
	}

	/**
	 * Runs one request with its retries and calls the handler, unless a cancel came since it was
	 * posted.
	 */
	protected void execute(String url, HttpEntity entity, String contentType,
			JsonHttpResponseHandler handler, int postedGeneration) {
		JSONObject json = null;
		// Connection failure is the result when no attempt runs, for example with a negative
		// maxRetries.
		int result = RESULT_CONNECT_FAILED;
		// With maxRetries 2 and a steady time-out, send runs three times and then onTimeOut is
		// called.
		for (int attempt = 0; attempt <= maxRetries && postedGeneration == generation; attempt++) {
			if (attempt > 0) {
				try {
					Thread.sleep(retrySleepMs);
				} catch (InterruptedException e) {
					// An interrupt during the back-off ends the request with no callback.
					return;
				}
			}
			try {
				json = send(url, entity, contentType);
				// A non-200 status or a non-JSON body gives null, which is reported as invalid
				// data with no retry.
				result = json == null ? RESULT_DATA_INVALID : RESULT_SUCCESS;
				break;
			} catch (SocketTimeoutException e) {
				// Time-outs and connection failures try again; the last one seen picks the
				// callback.
				result = RESULT_TIME_OUT;
			} catch (ConnectException | NoRouteToHostException | UnknownHostException e) {
				result = RESULT_CONNECT_FAILED;
			} catch (IOException e) {
				// Other I/O errors, a malformed URL among them, stop at once and are reported as
				// invalid data.
				result = RESULT_DATA_INVALID;
				break;
			}
		}
		// Checked again so that a cancel during the last attempt still drops the result.
		if (postedGeneration != generation)
			return;
		switch (result) {
		case RESULT_SUCCESS:
			handler.onSuccess(json);
			break;
		case RESULT_TIME_OUT:
			handler.onTimeOut();
			break;
		case RESULT_CONNECT_FAILED:
			handler.onConnectFailed();
			break;
		default:
			handler.onDataInValid();
			break;
		}
	}

	/**
	 * The answer's JSON object, or null when the status is not 200 or the body is not one.
	 */
	private JSONObject send(String url, HttpEntity entity, String contentType) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// The same timeoutMs bounds both connecting and each read.
			connection.setConnectTimeout(timeoutMs);
			connection.setReadTimeout(timeoutMs);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			OutputStream out = connection.getOutputStream();
			try {
				entity.writeTo(out);
			} finally {
				// Closing the body stream before getResponseCode completes the request body.
				out.close();
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			byte[] body = Utils.readAll(connection.getInputStream());
			try {
				return new JSONObject(new String(body, StandardCharsets.UTF_8));
			} catch (JSONException e) {
				return null;
			}
		} finally {
			connection.disconnect();
		}
	}
}
