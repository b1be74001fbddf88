/*
 * Starts and stops the local engines (recognition, wakeup, semantic parsing, VAD enhancer,
 * isolated words) and loads scene weights. Each init method reads its resource files by tag from
 * an InitRes through ResLoader, using LeleApp.getContext(). It collects the bytes in a list and
 * hands them, with the param and listener, to the engine's init on a new thread. It returns NONE
 * as soon as that thread starts. Release and update methods forward to the engine classes on the
 * caller's thread.
 */
package com.synenix.sdk.helper;

import com.synenix.audio.recog.HeyLocalTask;
import com.synenix.audio.recog.IsolatedWordTask;
import com.synenix.audio.recog.LocalRecogTask;
import com.synenix.audio.vad.VadEnhancer;
import com.synenix.common.LeleApp;
import com.synenix.common.ResLoader;
import com.synenix.common.SceneWeight;
import com.synenix.sdk.ErrorCode;
import com.synenix.text.semantic.LocalParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapping methods for initial and release various lele voice engines
 */

public class InitHelper {

	/**
	 * Needs both the amfn.dat and graphfn.dat entries; LocalRecogTask.init receives them in that
	 * order, amfn first.
	 */
	public static ErrorCode initRecogEngine(final InitRes res, final RecogInitParam param,
			final InitListener listener) {
		if (res == null || param == null || listener == null)
			return ErrorCode.PARAM_INVALID;

		byte[] amfnData = ResLoader
				.getResDataFromLocalRes(LeleApp.getContext(), res, RECOG_RES_TAG_AMFN_DAT);

		byte[] graphfnData = ResLoader.getResDataFromLocalRes(
				LeleApp.getContext(), res, RECOG_RES_TAG_GRAPHFN_DAT);

		// A missing or zero-length file fails at once with LOCAL_ENGINE_INIT_RES_NOT_FOUND, before
		// any thread starts, and the listener is not touched on this path.
		if (amfnData == null || amfnData.length == 0 || graphfnData == null || graphfnData.length == 0)
			return ErrorCode.LOCAL_ENGINE_INIT_RES_NOT_FOUND;

		final List<byte[]> resList = new ArrayList<byte[]>();
		resList.add(amfnData);
		resList.add(graphfnData);

		// The NONE returned below means only that loading was started, not that engine setup
		// succeeded. Calling this twice starts two threads, and nothing here orders them.
		new Thread(new Runnable() {
			@Override
			public void run() {
				LocalRecogTask.init(resList, param, listener);
			}
		}).start();

		return ErrorCode.NONE;
	}

	public static void releaseRecogEngine() {
		LocalRecogTask.release();
	}

	public static ErrorCode initWakeupEngine(final InitRes res, final WakeupInitParam param,
			final InitListener listener) {
		if (res == null || param == null || listener == null)
			return ErrorCode.PARAM_INVALID;

		final List<byte[]> resList = new ArrayList<byte[]>();

		byte[] heyData = ResLoader
				.getResDataFromLocalRes(LeleApp.getContext(), res, WAKUP_ERS_TAG_HEY_DAT);
		if (heyData == null || heyData.length == 0)
			return ErrorCode.LOCAL_ENGINE_INIT_RES_NOT_FOUND;

		resList.add(heyData);

		new Thread(new Runnable() {
			@Override
			public void run() {
				HeyLocalTask.init(resList, param, listener);
			}
		}).start();

		return ErrorCode.NONE;
	}

	/**
	 * Passes the string to the wakeup engine immediately on the caller's thread, without checking
	 * it.
	 */
	public static void updateWakeupParam(String heyParam) {
		HeyLocalTask.updateHeyParam(heyParam);
	}

	public static void releaseWakeupEngine() {
		HeyLocalTask.release();
	}

	public static ErrorCode initSemanticEngine(final InitRes res, final SemanticInitParam param,
			final InitListener listener) {
		if (res == null || param == null || listener == null)
			return ErrorCode.PARAM_INVALID;

		byte[] gramData = ResLoader.getResDataFromLocalRes(LeleApp.getContext(), res,
				SEMANTIC_RES_TAG_GRAMMAR_TREE_DAT);
		if (gramData == null || gramData.length == 0)
			return ErrorCode.LOCAL_ENGINE_INIT_RES_NOT_FOUND;

		final List<byte[]> initResList = new ArrayList<byte[]>();
		initResList.add(gramData);

		new Thread(new Runnable() {
			@Override
			public void run() {
				LocalParser.init(initResList, param, listener);
			}
		}).start();

		return ErrorCode.NONE;
	}

	public static void releaseSemanticEngine() {
		LocalParser.release();
	}

	public static ErrorCode initVadEnhancer(final InitRes res, final VadEnhancerInitParam param,
			final InitListener listener) {
		if (param == null || listener == null)
			return ErrorCode.PARAM_INVALID;

		byte[] vadData = ResLoader.getResDataFromLocalRes(LeleApp.getContext(), res, VAD_DAT);
		if (vadData == null || vadData.length == 0)
			return ErrorCode.LOCAL_ENGINE_INIT_RES_NOT_FOUND;

		final List<byte[]> resList = new ArrayList<byte[]>();
		resList.add(vadData);

		new Thread(new Runnable() {
			@Override
			public void run() {
				VadEnhancer.init(resList, param, listener);
			}
		}).start();

		return ErrorCode.NONE;
	}

	public static void updateVadEnhancerParam(String param) {
		VadEnhancer.updateVadEnhancerParam(param);
	}

	public static void releaseVadEnhancer() {
		VadEnhancer.release();
	}

	public static ErrorCode initIsolatedWordEngine(final InitRes res,
			final IsolatedWordInitParam param, final InitListener listener) {
		if (param == null || listener == null)
			return ErrorCode.PARAM_INVALID;

		byte[] sysdicData = ResLoader.getResDataFromLocalRes(LeleApp.getContext(), res,
				ISOLATED_RES_TAG_SYSDIC_CN_DAT);
		if (sysdicData == null || sysdicData.length == 0)
			return ErrorCode.LOCAL_ENGINE_INIT_RES_NOT_FOUND;

		final List<byte[]> resList = new ArrayList<byte[]>();
		resList.add(sysdicData);

		new Thread(new Runnable() {
			@Override
			public void run() {
				IsolatedWordTask.init(resList, param, listener);
			}
		}).start();

		return ErrorCode.NONE;
	}

	public static void releaseIsolatedWordEngine() {
		IsolatedWordTask.release();
	}

	/**
	 * Unlike the engine inits, scene loading runs synchronously and returns SceneWeight's own
	 * result code.
	 */
	public static ErrorCode loadScene(InitRes res) {
		if (res == null)
			return ErrorCode.PARAM_INVALID;

		byte[] sceneData = ResLoader
				.getResDataFromLocalRes(LeleApp.getContext(), res, SEMANTIC_RES_TAG_SCENE_DAT);
		if (sceneData == null || sceneData.length == 0)
			return ErrorCode.LOCAL_ENGINE_INIT_RES_NOT_FOUND;

		return SceneWeight.getInstance().loadScene(sceneData);
	}

	public static void unloadScene() {
		SceneWeight.getInstance().unloadScene();
	}

	/**
	 * These tags are passed to ResLoader together with an InitRes to pick each engine's file; the
	 * recognition engine needs two of them, and every other caller needs one.
	 */
	public static final String RECOG_RES_TAG_AMFN_DAT = "amfn.dat";
	public static final String RECOG_RES_TAG_GRAPHFN_DAT = "graphfn.dat";
	public static final String WAKUP_ERS_TAG_HEY_DAT = "hey.dat";
	public static final String SEMANTIC_RES_TAG_GRAMMAR_TREE_DAT = "gramtreefile.dat";
	public static final String SEMANTIC_RES_TAG_SCENE_DAT = "scene.dat";
	public static final String ISOLATED_RES_TAG_SYSDIC_CN_DAT="isolated_sysdic_cn.dat";
	public static final String VAD_DAT = "vad.dat";
}
