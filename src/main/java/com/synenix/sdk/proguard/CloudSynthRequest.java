/*
 * Sends one signed JSON synthesis request per call to the service's synth endpoint and turns the
 * reply into a single callback. request stores the text and callback, buildEntity assembles the
 * body, and the response handler routes success to handleResponse and connect, data and timeout
 * failures to reportError. handleResponse Base64-decodes the audio and converts the server's text
 * position into a character offset before calling onAudioData. Every path, success or error, ends
 * with cancelRequests on the client. text, callback and requestId are overwritten by each request,
 * and the handlers read them later, so one instance serves one request at a time.
 */
package com.synenix.sdk.proguard;

import com.synenix.common.Base64;
import com.synenix.common.LeleApp;
import com.synenix.common.LeleLog;
import com.synenix.common.SceneWeight;
import com.synenix.common.Utils;
import com.synenix.sdk.ErrorCode;
import com.synenix.utils.http.JsonHttpResponseHandler;
import com.synenix.utils.http.SyncHttpClient;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

class CloudSynthRequest {
	private static LeleLog log = LeleLog.getLogger(CloudSynthRequest.class.getSimpleName());

	private SyncHttpClient httpClient = null;
	private SynthCallback callback = null;
	private long requestId = 0;
	private TtsParams configProvider = null;
	private byte[] text = null;

	private String getSynthUrl() {
		return LeleApp.getServiceUrl() + "/lele.service.sc.synth";  
	}
	
	/**
	 * One client is built per instance and reused by every request on it, with a retry setting of
	 * 1 with 1500 and an overall timeout of 10000 passed to the client as given.
	 */
	public CloudSynthRequest (TtsParams configProvider) {
		this.configProvider = configProvider;

		httpClient = new SyncHttpClient();
		httpClient.setMaxRetriesAndTimeout(1, 1500);
		httpClient.setTimeout(10000);  
	}

	public void request(byte[] text, SynthCallback callback) {
		this.text = text;
		this.callback = callback;
		// A fresh id goes into the body as uid on every call.
		this.requestId = Utils.getUniqueId();

		HttpEntity httpEntity = this.buildEntity();
		// buildEntity has already reported the error through the callback, so nothing is posted.
		if (httpEntity==null){
			return;
		}   
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				handleResponse(response);
			}

			@Override
			public void onConnectFailed() {
				log.funcPrint();
				CloudSynthRequest.this.reportError(ErrorCode.CLOUD_REQUEST_CONNECT_FAILED);
			}

			@Override
			public void onDataInValid() {
				log.funcPrint();
				CloudSynthRequest.this.reportError(ErrorCode.CLOUD_RESPONSE_DATA_ERROR);
			}

			@Override
			public void onTimeOut() {
				log.funcPrint();
				CloudSynthRequest.this.reportError(ErrorCode.CLOUD_REQUEST_TIME_OUT);
			}
		};
		httpClient.post(getSynthUrl(), 
				httpEntity, 
				"application/json", 
				responseHandler);

	}

	private HttpEntity buildEntity(){
		HttpEntity httpEntity = null;
		try{

			JSONObject requestJson = LeleApp.getCommonPostJson();
			requestJson.put("uid", this.requestId);
			requestJson.put("mode", getMode());
			// The signature is taken at this point, so it covers the common fields, uid and mode
			// but not scenes, text or config, which are added after it; moving those puts above
			// this line changes what is signed.
			requestJson.put("sign", Utils.jsonToSignByKeySortString(requestJson, LeleApp.getAppSecret()));
			requestJson.put("scenes",  SceneWeight.getInstance().getScenes());

			// A null text is still sent, as an empty string.
			if(text == null){
				requestJson.put("text", "");
			}else{
				// The bytes are decoded with the platform default charset, so callers pass UTF-8
				// bytes to match an UTF-8 default.
				requestJson.put("text", new String(text));
			}

			requestJson.put("config", getConfig());
			httpEntity = new ByteArrayEntity(requestJson.toString().getBytes("UTF-8"));
			log.printDebug("postdata(" + requestJson.toString() + ")");

		}
		catch(NumberFormatException e){
			log.printError(e.toString());
			this.reportError(ErrorCode.UNKNOWN);
			return null;
		}catch(UnsupportedEncodingException e){
			log.printError(e.toString());
			this.reportError(ErrorCode.UNKNOWN);
			return null;
		}catch(JSONException e){
			log.printError(e.toString());
			this.reportError(ErrorCode.UNKNOWN);
			return null;
		}

		return httpEntity;
	}

	private String getMode() {
		return "0";
	}
	private String getConfig() {
		if (this.configProvider==null) {
			return "";			
		}
		return this.configProvider.toQueryString();
	}


	private void handleResponse(JSONObject response){
		try{
			// A missing errnum throws JSONException and ends as CLOUD_RESPONSE_DATA_ERROR; any
			// nonzero value is reported as CLOUD_RESPONSE_FAILD.
			final int errnum = response.getInt("errnum");
			if (errnum != 0) {
				log.printError("response errnum not valid:" + response);
				this.reportError(ErrorCode.CLOUD_RESPONSE_FAILD);
				return;
			}
			int textPos = response.getInt("synthtextpos");
			log.printDebug("response synthtextpos:"+ textPos);
			// A negative position is clamped to 0, which gives an offset of 0.
			textPos = textPos>0?textPos:0;
			byte[] audio = response.getString("audio").getBytes();
			byte[] raw = null;
			// An empty audio string leaves raw null, and the callback still runs with null audio.
			if(audio!=null && audio.length!=0){
				raw = Base64.decode(audio);
			}
			int offset = 0;
			// The byte position is turned into a character count. For example, with UTF-8 text
			// "héllo" (6 bytes) and synthtextpos 3, the first 3 bytes decode to "hé", so offset is
			// 2. A position past the end of text leaves offset at 0.
			if (text!=null && text.length>= textPos ) {
				offset = new String(text, 0, textPos).length();
			}
			if (this.hasCallback()) {
				this.callback.onAudioData(0, offset, raw);
			}

			this.cancelRequests();
		}catch(JSONException e){
			log.printException(e);
			this.reportError(ErrorCode.CLOUD_RESPONSE_DATA_ERROR);
		}
	}

	private boolean hasCallback() {
		return this.callback!=null;
	}
	/**
	 * The callback hears of the error before the client's requests are cancelled.
	 */
	protected void reportError(ErrorCode error) {
		if (this.hasCallback()) {
			this.callback.onError(error);
		}
		this.cancelRequests();
	}
	
	public void cancelRequests() {
		if (httpClient!=null) {
			httpClient.cancelAllRequests(true);    		
		}
	}
}
