/*
 * Runs execute on the caller's thread, so post blocks through all attempts and the handler runs on
 * that thread too.
 */
package com.synenix.utils.http;

import org.apache.http.HttpEntity;

/**
 * The same client, with each post running on the caller's thread.
 */
public class SyncHttpClient extends AsyncHttpClient {
	@Override
	public void post(String url, HttpEntity entity, String contentType,
			JsonHttpResponseHandler handler) {
		execute(url, entity, contentType, handler, getGeneration());
	}
}
