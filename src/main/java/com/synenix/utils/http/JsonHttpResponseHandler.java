/*
 * Callback set for one request: AsyncHttpClient.execute calls at most one of the four methods, and
 * none after a cancel. packid and the extra string are plain fields, set before posting and read
 * back in the callback.
 */
package com.synenix.utils.http;

import org.json.JSONObject;

/**
 * Hears how one request ended. A request carries its packid and extra data to its answer.
 */
public abstract class JsonHttpResponseHandler {
	private int packid = 0;
	private String extraDataString = "";

	public abstract void onSuccess(JSONObject jsonObject);

	public abstract void onConnectFailed();

	public abstract void onDataInValid();

	public abstract void onTimeOut();

	public int getPackid() {
		return packid;
	}

	public void setPackid(int packid) {
		this.packid = packid;
	}

	public String getExtraDataString() {
		return extraDataString;
	}

	public void setExtraDataString(String extraDataString) {
		this.extraDataString = extraDataString;
	}
}
