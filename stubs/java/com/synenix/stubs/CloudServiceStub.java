package com.synenix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the cloud speech service (not the real service), run in-process on 127.0.0.1. It
 * answers the recognition, text understanding and synthesis paths from the phrase list and the
 * grammar lines ("keyword&lt;TAB&gt;scene_name") it is given, and refuses a wrong signature.
 */
public class CloudServiceStub {
	private static final String[] SIGNED_KEYS = {"appkey", "app_bundle", "appid", "vnum", "netid",
			"devname", "sn", "type", "macid", "uid", "mode"};
	private static final int FRAME_BYTES = 320;

	private final String appSecret;
	private final List<String> phrases;
	private final List<String> grammar;
	private final Map<String, ByteArrayOutputStream> sessions = new HashMap<String, ByteArrayOutputStream>();
	private HttpServer server;

	public CloudServiceStub(String appSecret, List<String> phrases, List<String> grammar) {
		this.appSecret = appSecret;
		this.phrases = phrases;
		this.grammar = grammar;
	}

	/**
	 * Starts on a free port of 127.0.0.1 and returns the service URL.
	 */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		JSONObject answer;
		try {
			JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String path = exchange.getRequestURI().getPath();
			if (!sign(body).equals(body.optString("sign"))) {
				answer = new JSONObject().put("errnum", -1);
			} else if (path.endsWith("/lele.service.sc.recog")) {
				answer = recog(body);
			} else if (path.endsWith("/lele.service.sc.nlu")) {
				answer = new JSONObject().put("errnum", 0).put("text", intents(body.getString("text"), body.optString("scenes")));
			} else if (path.endsWith("/lele.service.sc.synth")) {
				answer = synth(body.getString("text"));
			} else {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
		} catch (JSONException e) {
			exchange.sendResponseHeaders(400, -1);
			return;
		}
		byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream stream = exchange.getResponseBody()) {
			stream.write(out);
		}
	}

	/**
	 * The signing rule: the signed keys present, sorted, key=value joined with '&amp;', the secret
	 * appended, MD5 of the UTF-8 bytes in lower-case hex.
	 */
	private String sign(JSONObject body) throws JSONException {
		List<String> keys = new ArrayList<String>();
		for (String key : SIGNED_KEYS) {
			if (body.has(key))
				keys.add(key);
		}
		Collections.sort(keys);
		StringBuilder text = new StringBuilder();
		for (String key : keys) {
			text.append(text.length() > 0 ? "&" : "").append(key).append('=').append(body.get(key));
		}
		text.append(appSecret);
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Joins each packet's PCM to what the same uid sent before; a negative packid is the last.
	 */
	private JSONObject recog(JSONObject body) throws JSONException {
		String uid = body.get("uid").toString();
		int packid = body.getInt("packid");
		byte[] pcm;
		synchronized (sessions) {
			ByteArrayOutputStream audio = sessions.get(uid);
			if (audio == null) {
				audio = new ByteArrayOutputStream();
				sessions.put(uid, audio);
			}
			audio.writeBytes(Base64.getDecoder().decode(body.optString("audio")));
			pcm = audio.toByteArray();
			if (packid < 0)
				sessions.remove(uid);
		}
		int bursts = countBursts(pcm);
		String phrase = bursts == 0 || phrases.isEmpty() ? "" : phrases.get(Math.min(bursts, phrases.size()) - 1);
		if (packid < 0 && phrase.isEmpty())
			return new JSONObject().put("errnum", -117);
		return new JSONObject().put("errnum", packid < 0 ? 0 : 1)
				.put("text", phrase)
				.put("words_sequence", String.join(" ", phrase.split("")))
				.put("actions", packid < 0 ? intents(phrase, body.optString("scenes")) : "[]");
	}

	/**
	 * Bursts of loud 10 ms frames: at least 5 loud (level 50 or more) in a row, ended by at least
	 * 10 quiet ones or the end of the audio.
	 */
	private static int countBursts(byte[] pcm) {
		int bursts = 0, loudRun = 0, quietRun = 0;
		boolean inBurst = false;
		for (int frame = 0; frame + FRAME_BYTES <= pcm.length; frame += FRAME_BYTES) {
			double sum = 0;
			for (int i = frame; i < frame + FRAME_BYTES; i += 2) {
				short sample = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
				sum += (double) sample * sample;
			}
			double mean = sum / (FRAME_BYTES / 2);
			if ((mean > 1 ? 10 * Math.log10(mean) : 0) >= 50) {
				quietRun = 0;
				if (!inBurst && ++loudRun >= 5) {
					inBurst = true;
					bursts++;
				}
			} else {
				loudRun = 0;
				if (++quietRun >= 10)
					inBurst = false;
			}
		}
		return bursts;
	}

	/**
	 * The grammar's intents for a text as JSON text; a scene listed in scenes has its score
	 * multiplied by its weight.
	 */
	private String intents(String text, String scenes) throws JSONException {
		JSONObject weights = scenes.isEmpty() ? new JSONObject() : new JSONObject(scenes);
		JSONArray array = new JSONArray();
		for (String line : grammar) {
			String[] parts = line.split("\t");
			if (parts.length != 2 || text.isEmpty() || !text.contains(parts[0]))
				continue;
			double score = (double) parts[0].length() / text.length() * weights.optDouble(parts[1], 1.0);
			array.put(new JSONObject().put("scene_name", parts[1]).put("score", score)
					.put("intent", new JSONObject().put("keyword", parts[0])));
		}
		return array.toString();
	}

	/**
	 * 16 kHz 16-bit PCM: 100 ms of tone a character, pitched by its code, then 50 ms of silence.
	 */
	private static JSONObject synth(String text) throws JSONException {
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		for (int c = 0; c < text.length(); c++) {
			double hz = 200 + (text.charAt(c) % 50) * 20;
			for (int i = 0; i < 2400; i++) {
				short sample = i < 1600 ? (short) (3000 * Math.sin(2 * Math.PI * hz * i / 16000)) : 0;
				pcm.write(sample & 0xFF);
				pcm.write((sample >> 8) & 0xFF);
			}
		}
		return new JSONObject().put("errnum", 0)
				.put("synthtextpos", text.getBytes(StandardCharsets.UTF_8).length)
				.put("audio", Base64.getEncoder().encodeToString(pcm.toByteArray()));
	}
}
