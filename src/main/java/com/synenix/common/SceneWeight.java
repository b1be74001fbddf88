/*
 * Holds one process-wide parsed scene table: loadScene replaces it, unloadScene clears it and
 * getScenes writes it back as JSON text, all synchronized on the singleton.
 */
package com.synenix.common;

import com.synenix.sdk.ErrorCode;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The scene weights of scene.dat, a JSON object of scene name to weight; every cloud request
 * carries them as "scenes".
 */
public class SceneWeight {
	private static SceneWeight instance = null;
	private JSONObject scenes = null;

	public static synchronized SceneWeight getInstance() {
		if (instance == null) {
			instance = new SceneWeight();
		}
		return instance;
	}

	public synchronized ErrorCode loadScene(byte[] sceneData) {
		try {
			// scenes is assigned only after parsing succeeds, so a malformed file leaves the
			// previous table in place.
			scenes = new JSONObject(new String(sceneData, StandardCharsets.UTF_8));
		} catch (JSONException e) {
			return ErrorCode.LOCAL_ENGINE_INIT_RES_FORMAT_ERROR;
		}
		return ErrorCode.NONE;
	}

	public synchronized void unloadScene() {
		scenes = null;
	}

	/**
	 * The loaded scenes as JSON text, "" when none are loaded.
	 */
	public synchronized String getScenes() {
		return scenes == null ? "" : scenes.toString();
	}
}
