/*
 * Sends one text to the cloud understanding service as a signed JSON request through a
 * SyncHttpClient. A reply with errnum 0 goes to the listener handler with its text field, and any
 * other outcome goes through reportError. The finished flag limits the listener to one outcome per
 * request. cancel sets that flag and cancels all requests on the client.
 */
package com.synenix.sdk.proguard;

import com.synenix.common.LeleApp;
import com.synenix.common.LeleLog;
import com.synenix.common.SceneWeight;
import com.synenix.common.Utils;
import com.synenix.listener.handler.SemanticListenerHandler;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.text.SemanticResult;
import com.synenix.text.semantic.ParseParam;
import com.synenix.utils.http.JsonHttpResponseHandler;
import com.synenix.utils.http.SyncHttpClient;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

class CloudSemanticParser implements SemanticParser {
	private static LeleLog log = LeleLog.getLogger(CloudSemanticParser.class.getSimpleName());

	private SyncHttpClient httpClient = null;
	private SemanticListenerHandler listenerHandler = null;
	private boolean finished = false;
	private long requestId = 0;

	private String buildUrl() {
		return LeleApp.getServiceUrl() + "/lele.service.sc.nlu";
	}

	public CloudSemanticParser() {
		httpClient = new SyncHttpClient();
		httpClient.setMaxRetriesAndTimeout(1, 1500);
		httpClient.setTimeout(10 * 1000);
	}

	private boolean isFinished() {
		return finished;
	}

	@Override
	public void parseText(String text, ParseParam param, SemanticListenerHandler listenerHandler) {
		this.listenerHandler = listenerHandler;
		finished = false;
		requestId = Utils.getUniqueId();
		if (isFinished()) {
			log.printError("IsTaskTermination");
			return;
		}

		HttpEntity post = buildEntity(text);
		if (post == null)
			return;

		JsonHttpResponseHandler jsonHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				log.printDebug("response:" + jsonObject.toString());
				handleResponse(text, jsonObject);
			}

			@Override
			public void onConnectFailed() {
				log.funcPrint();
				reportError(ErrorCode.CLOUD_REQUEST_CONNECT_FAILED);
			}

			@Override
			public void onDataInValid() {
				log.funcPrint();
				reportError(ErrorCode.CLOUD_RESPONSE_DATA_ERROR);
			}

			@Override
			public void onTimeOut() {
				log.funcPrint();
				reportError(ErrorCode.CLOUD_REQUEST_TIME_OUT);
			}
		};

		httpClient.post(buildUrl(), post, "application/json", jsonHandler);
	}

	/**
	 * The signature covers only the common fields plus uid and mode, because scenes, text and
	 * history are added after it is computed.
	 */
	private HttpEntity buildEntity(String text) {
		HttpEntity post = null;
		try {
			JSONObject jsonPostData = LeleApp.getCommonPostJson();

			jsonPostData.put("uid", requestId);
			jsonPostData.put("mode", getMode());
			jsonPostData.put("sign", Utils.jsonToSignByKeySortString(jsonPostData, LeleApp.getAppSecret()));

			jsonPostData.put("scenes", SceneWeight.getInstance().getScenes());

			jsonPostData.put("text", text);
			jsonPostData.put("history", "");

			post = new ByteArrayEntity(jsonPostData.toString().getBytes("UTF-8"));
			log.printDebug("postdata(" + jsonPostData.toString() + ")");
		} catch (NumberFormatException e) {
			log.printError(e.toString());
			reportError(ErrorCode.UNKNOWN);
			return null;
		} catch (UnsupportedEncodingException e) {
			log.printError(e.toString());
			reportError(ErrorCode.UNKNOWN);
			return null;
		} catch (JSONException e) {
			log.printError(e.toString());
			reportError(ErrorCode.UNKNOWN);
			return null;
		}
		return post;
	}

	private String getMode() {
		return "0";
	}

	/**
	 * A missing text field still reports a result with its text unset, while a missing errnum
	 * gives a data error. finished is set after a success, so a later failure callback cannot
	 * reach the listener.
	 */
	private void handleResponse(String text, JSONObject jsonObject) {
		try {
			int errnum = jsonObject.getInt("errnum");
			if (errnum != 0) {
				log.printError("response errnum not valid:" + jsonObject);
				reportError(ErrorCode.CLOUD_RESPONSE_FAILD);
				return;
			} else {
				SemanticResult result = new SemanticResult();
				try {
					result.setResult(jsonObject.getString("text"));
				} catch (JSONException e) {
					log.printError("response not valid json:" + jsonObject);
				}
				listenerHandler.onResult(result);
			}
			finished = true;
			cancel();
		} catch (JSONException e) {
			log.printException(e);
			reportError(ErrorCode.CLOUD_RESPONSE_DATA_ERROR);
		}
	}

	private boolean canCallBack() {
		return listenerHandler != null && !finished;
	}

	/**
	 * The error reaches the listener only while no outcome has been delivered. cancel runs either
	 * way, setting finished so later errors are dropped.
	 */
	protected void reportError(ErrorCode error) {
		if (canCallBack()) {
			listenerHandler.onError(error);
		}
		cancel();
	}

	@Override
	public void cancel() {
		finished = true;
		if (httpClient != null) {
			httpClient.cancelAllRequests(true);
		}
	}

}
