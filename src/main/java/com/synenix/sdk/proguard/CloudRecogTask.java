/*
 * Streams recorded audio to the cloud recognition service, one packet per recogWav call. Each
 * chunk is compressed with a BroadVoice32 encoder, Base64-wrapped into a signed JSON body and
 * posted asynchronously. start resets the session state and creates the encoder, and it must
 * succeed before recogWav can encode. Replies reach handleResponse through handler callbacks.
 * handleResponse drops replies for packets no newer than one already reported, and it ends the
 * task once the server marks a result as final.
 */
package com.synenix.sdk.proguard;

import com.synenix.audio.codec.AudioEncoder;
import com.synenix.audio.codec.CodecError;
import com.synenix.audio.codec.EncodeParam;
import com.synenix.audio.codec.EncodeResult;
import com.synenix.audio.codec.EncoderFactory;
import com.synenix.audio.recog.RecogListener;
import com.synenix.audio.recog.RecogParam;
import com.synenix.audio.spect.SpectResult;
import com.synenix.common.Base64;
import com.synenix.common.LeleApp;
import com.synenix.common.LeleLog;
import com.synenix.common.SceneWeight;
import com.synenix.common.Utils;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.speech.UnderstanderResult;
import com.synenix.utils.http.AsyncHttpClient;
import com.synenix.utils.http.JsonHttpResponseHandler;
import com.synenix.utils.order.SceneIntent;
import com.synenix.utils.order.SortByScore;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CloudRecogTask extends RecogTask {
	private static LeleLog log = LeleLog.getLogger(CloudRecogTask.class.getSimpleName());

	/**
	 * Static, so the retry and timeout settings made in each constructor apply to every task
	 * sharing this client.
	 */
	private static AsyncHttpClient httpClient = new AsyncHttpClient();

	/**
	 * Starts at 0 (nothing sent), is incremented before each send, and is negated on the last
	 * packet.
	 */
	private int packetId = 0;		// packid
	private long recordTimestamp = 0;	// 识别时间戳
	private AudioEncoder encoder = null;
	private long requestId = 0;
	/**
	 * Stores the absolute value, so the negated final id still ranks after earlier packets.
	 */
	private int maxAbsPacketId = 0;     // 已回结果的最大的packid
	/**
	 * 1 sends audio through the encoder, 0 sends the voice array Base64-encoded without it, and
	 * any other value sends an empty audio string.
	 */
	private int audioCodec = 1;         // 音频编码格式

	private String buildUrl() {
		return LeleApp.getServiceUrl() + "/lele.service.sc.recog";
	}

	public CloudRecogTask() {
		httpClient.setMaxRetriesAndTimeout(0, 1500);
		httpClient.setTimeout(3*1000);//3S超时
	}

	@Override
	public synchronized int start(RecogParam aParam, RecogListener aListener) {
		super.start(aParam, aListener);
		requestId = Utils.getUniqueId();
		packetId = 0;
		maxAbsPacketId = 0;
		encoder = EncoderFactory.createBroadVoice32FixedPointEncoder();
		CodecError error = encoder.start(new EncodeParam());
		if (error != CodecError.NONE) {
			log.printError("encoder start error:" + error);
			ReturnError(ErrorCode.JNILIB_LOAD_FAILED);
			return kErrorFailed;
		}
		return kErrorNone;
	}

	@Override
	public boolean IsTaskTermination() {
		if (packetId > 0 && System.currentTimeMillis() - recordTimestamp > 10000) {
			log.printError("IsTaskTermination timeout");
			ReturnError(ErrorCode.CLOUD_REQUEST_TIME_OUT);
			return true;
		} else {
			return termination;
		}
	}

	@Override
	public boolean isFirstPackage() {
		return packetId == 0;
	}

	@Override
	public void recogWav(byte[] voice, int offset, int len, SpectResult result, boolean last,
			long timestamp) {
		// The first packet is 1, and the last is sent negated, e.g. a fifth and final packet goes
		// out as -5.
		packetId += 1;
		if (last)
			packetId = -packetId;

		recordTimestamp = timestamp;
		if (last) {
			// Converts bytes to milliseconds at 32 bytes per ms.
			log.performancePrint("prepare to send last voice,last voice len " + (len / 32) + " ms");
		}
		long encode_start_tick = System.currentTimeMillis();
		HttpEntity post = encodeAudio(voice, offset, len);
		// encodeAudio has already reported its error when it returns null, so the packet is simply
		// not sent.
		if (post == null)
			return;
		if (last) {
			log.performancePrint("encode last voice with time:"
					+ (System.currentTimeMillis() - encode_start_tick) + " ms");
		}

		// Each handler carries its own packet id, extra data and send time, so replies arriving
		// out of order still match their packets.
		JsonHttpResponseHandler jsonHandler = new JsonHttpResponseHandler() {
			private long startTime = System.currentTimeMillis();

			@Override
			public void onSuccess(JSONObject jsonObject) {
				log.printDebug("packid:" + getPackid() + " response:" + jsonObject.toString());
				handleResponse(jsonObject, getPackid(), startTime, getExtraDataString());

			}

			@Override
			public void onConnectFailed() {
				log.funcPrint();
				ReturnError(ErrorCode.CLOUD_REQUEST_CONNECT_FAILED);
			}

			@Override
			public void onDataInValid() {
				log.funcPrint();
				ReturnError(ErrorCode.CLOUD_RESPONSE_DATA_ERROR);
			}

			@Override
			public void onTimeOut() {
				log.funcPrint();
				ReturnError(ErrorCode.CLOUD_REQUEST_TIME_OUT);
			}
		};
		jsonHandler.setExtraDataString(buildExtraData());
		jsonHandler.setPackid(packetId);
		httpClient.post(buildUrl(), post, "application/json", jsonHandler);
	}

	/**
	 * The sign field is computed from the object as it stands at that point: the common fields
	 * plus uid and mode. Fields put afterwards are not part of it, so the order of the puts
	 * matters. audio is added after the debug log, so the log leaves out the payload. An invalid
	 * byte range leaves audio empty rather than failing.
	 */
	private HttpEntity encodeAudio(byte[] voice, int offset, int len) {
		HttpEntity post = null;
		String audio = "";
		if (isValidByteArray(voice, offset, len)) {
			try {
				if (audioCodec == 1) {
					// encode takes a whole array, so the chunk is copied out of voice first.
					byte[] tempSrc = new byte[len];
					System.arraycopy(voice, offset, tempSrc, 0, len);
					EncodeResult result = new EncodeResult();
					CodecError error = encoder.encode(tempSrc, result);
					if (error != CodecError.NONE) {
						log.printError("encoder encode error:" + error);
						ReturnError(ErrorCode.JNILIB_LOAD_FAILED);
						return null;
					}
					audio = new String(Base64.encode(result.getAudio()), "US-ASCII");
				} else if (audioCodec == 0) {
					audio = new String(Base64.encode(voice), "US-ASCII");
				}
			} catch (UnsupportedEncodingException e) {
				audio = "";
			}
		}
		try {
			JSONObject jsonPostData = LeleApp.getCommonPostJson();
			jsonPostData.put("uid", requestId);
			jsonPostData.put("mode", getSpeechMode());
			jsonPostData.put("sign", Utils.jsonToSignByKeySortString(jsonPostData, LeleApp.getAppSecret()));

			jsonPostData.put("sessionid", LeleApp.getSessionId());
			jsonPostData.put("app_bundle_ext", LeleApp.getAppBundleExt());

			jsonPostData.put("marker", param.getMarker());

			jsonPostData.put("scenes", SceneWeight.getInstance().getScenes());

			jsonPostData.put("packid", packetId);
			jsonPostData.put("data", "");
			
			jsonPostData.put("codec", audioCodec);
			log.printDebug("url:" + buildUrl() + " postdata(" + jsonPostData.toString() + ")");
			jsonPostData.put("audio", audio);

			jsonPostData.put("special_info", LeleApp.getExtraDataJson());

			post = new ByteArrayEntity(jsonPostData.toString().getBytes("UTF-8"));
			log.printDebug("audiosize(" + audio.length() + ")");
		} catch (NumberFormatException e) {
			log.printError(e.toString());
			ReturnError(ErrorCode.UNKNOWN);
			return null;
		} catch (UnsupportedEncodingException e) {
			log.printError(e.toString());
			ReturnError(ErrorCode.UNKNOWN);
			return null;
		} catch (JSONException e) {
			log.printError(e.toString());
			ReturnError(ErrorCode.UNKNOWN);
			return null;
		}
		return post;
	}

	private String getSpeechMode() {
		return param.getSpeechMode();
	}

	/**
	 * errnum 0 means final and 1 means partial. Any other value is an error, and -117 is reported
	 * as an empty result. A reply is passed on only if its packet is newer than every one reported
	 * and the listener can still be called. An invalid final result becomes an empty-result error,
	 * while an invalid partial result is still passed on.
	 */
	protected void handleResponse(JSONObject jsonObject, int packid, long startTime, String extra) {
		log.printInfo("response:" + jsonObject.toString());
		try {
			int errnum = jsonObject.getInt("errnum");

			if (errnum != 0 && errnum != 1) { // 是否带最终结果返回
				log.printError("response errnum failed:" + jsonObject.toString());
				if (errnum == -117) {
					ReturnError(ErrorCode.CLOUD_RESPONSE_EMPTY_RESULT);
				} else {
					ReturnError(ErrorCode.CLOUD_RESPONSE_FAILD);
				}
				return;
			}

			// 错误结果会提前return，see if(!ret.isValid())
			UnderstanderResult ret = new UnderstanderResult();
			parseFrameStatus(jsonObject, ret);
			parseSpeakerInfo(jsonObject, ret);
			String text = jsonObject.getString("text"); 			//识别结果
			String words_sequence = jsonObject.getString("words_sequence");
			ret.setText(text);
			ret.setWordsSequence(words_sequence);
			String actions = jsonObject.getString("actions");
			String actionsJson = parseActions(text, actions);
			ret.setActions(actionsJson);
			ret.setExternalInformation(extra);
			if (errnum == 0) {
				ret.setFinal(true);
				log.performancePrint("http response last voice with time:"
						+ (System.currentTimeMillis() - startTime) + " ms");
			} else {
				ret.setFinal(false);
			}
			if (shouldReport(packid) && canCallBack()) {
				if (!ret.isValid()) {
					if (ret.isFinal()) {
						ReturnError(ErrorCode.CLOUD_RESPONSE_EMPTY_RESULT);
						return;
					}
				}
				ret.setRecordTimestamp(recordTimestamp);
				listener.onResult(ret);
			}
			if (errnum == 0) {
				termination = true;
				cancel();
			}
		} catch (JSONException e) {
			log.printException(e);
			ReturnError(ErrorCode.CLOUD_RESPONSE_DATA_ERROR);
		}
	}

	/**
	 * A gender or age that is present but not an integer is stored as -1. Without a vp object the
	 * result is left untouched.
	 */
	private void parseSpeakerInfo(JSONObject jsonObject, UnderstanderResult ret) {
		if (jsonObject.has("vp")) {
			JSONObject vp_json_obj;
			try {
				vp_json_obj = jsonObject.getJSONObject("vp");

				if (vp_json_obj.has("gender")) {
					int gender = -1;
					try {
						gender = vp_json_obj.getInt("gender");
					} catch (JSONException e) {

					}
					ret.setSpeakerGender(gender);
				}

				if (vp_json_obj.has("age")) {
					int age = -1;
					try {
						age = vp_json_obj.getInt("age");
					} catch (JSONException e) {

					}
					ret.setSpeakerAgeGroup(age);
				}

			} catch (JSONException e) {

			}
		}

	}

	/**
	 * Carries only the uid, e.g. {"uid":42}; it is empty if building the JSON fails.
	 */
	private String buildExtraData() {
		JSONObject json = new JSONObject();
		String extra = "";
		try {
			json.put("uid", requestId);
			extra = json.toString();
		} catch (JSONException e) {
		}
		return extra;
	}

	/**
	 * 2 maps to SERIOUS and 1 to SLIGHT. 0, any other number or a non-integer value gives NONE,
	 * and a missing key leaves the status unset.
	 */
	private void parseFrameStatus(JSONObject jsonObject, UnderstanderResult ret) {
		if (jsonObject.has("lost_frame_status")) {
			int status;
			try {
				status = jsonObject.getInt("lost_frame_status");
			} catch (JSONException e) {
				ret.setFrameStatus(UnderstanderResult.FrameMissingStatus.NONE);
				return;
			}
			if (status == 2) {
				ret.setFrameStatus(UnderstanderResult.FrameMissingStatus.SERIOUS);
			} else if (status == 1) {
				ret.setFrameStatus(UnderstanderResult.FrameMissingStatus.SLIGHT);
			} else if (status == 0) {
				ret.setFrameStatus(UnderstanderResult.FrameMissingStatus.NONE);
			} else {
				ret.setFrameStatus(UnderstanderResult.FrameMissingStatus.NONE);
			}
		}
	}

	/**
	 * After sorting, the last intent is the top one, and earlier intents are kept while
	 * asWellAs(top) holds, stopping at the first that fails. For example, with sorted [a,b,c,d]
	 * where b and c pass and a fails, the output is [b,c,d], in sort order. Unparsable actions or
	 * no valid intent give "".
	 */
	protected String parseActions(String aQueryText, String aActions) {
		ArrayList<SceneIntent> array = new ArrayList<SceneIntent>();
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(aActions);
			for (int i = 0; i < jsonArray.length(); i++) {
				SceneIntent intent = new SceneIntent(aQueryText, jsonArray.getJSONObject(i));
				if (intent.isValid())
					array.add(intent);
			}
		} catch (JSONException e) {
			return "";
		}

		if (array.size() <= 0)
			return "";

		ArrayList<SceneIntent> resultArray = new ArrayList<SceneIntent>();
		Collections.sort(array, new SortByScore());

		SceneIntent maxObj = array.get(array.size() - 1);
		resultArray.add(maxObj);
		for (int i = array.size() - 2; i >= 0; i--) {
			SceneIntent result = array.get(i);
			if (result.asWellAs(maxObj)) {
				resultArray.add(result);
			} else {
				break;
			}
		}

		JSONArray jsArray = new JSONArray();
		for (int i = resultArray.size() - 1; i >= 0; i--) {
			jsArray.put(resultArray.get(i).toJsonObj());
		}
		return jsArray.toString();
	}

	/**
	 * A reply passes only if its absolute packet id exceeds the highest one reported so far. After
	 * 3 is reported, a late reply for 2 and a duplicate 3 are dropped, while the final -4 passes.
	 */
	protected boolean shouldReport(int packid) {
		if (Math.abs(maxAbsPacketId) >= Math.abs(packid)) {
			return false;
		} else {
			maxAbsPacketId = Math.abs(packid);
			return true;
		}
	}

	@Override
	public synchronized void cancel() {
		termination = true;
	}
}
