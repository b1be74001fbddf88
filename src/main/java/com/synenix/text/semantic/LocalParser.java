package com.synenix.text.semantic;

import com.synenix.common.Utils;
import com.synenix.listener.handler.SemanticListenerHandler;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.helper.InitListener;
import com.synenix.sdk.helper.SemanticInitParam;
import com.synenix.sdk.proguard.SemanticParser;
import com.synenix.sdk.text.SemanticResult;

import java.util.List;

public class LocalParser implements SemanticParser {

	static private boolean jniLoadSuccess = false;
	static private boolean jniInit = false;

	static {
		// Loaded once when the class loads; if this fails, init reports JNILIB_LOAD_FAILED and
		// never calls native code.
		jniLoadSuccess = Utils.LoadJniLibraryCatchException("semantic");
	}

	private final static int JNI_OK = 0;
	private final static int JNI_FAILED = 1;

	/**
	 * 不支持
	 * */
	@Override
	public void cancel() {
	}

	@Override
	public void parseText(final String text, ParseParam param,
			final SemanticListenerHandler handler) {
		// parseTextSynch holds the class lock, which init and release hold too, so the engine is
		// not freed mid-parse. Native code takes the text as GBK bytes.
		SemanticResult res = new SemanticResult();
		ErrorCode error = parseTextSynch(Utils.getGbkArrayFromString(text), param, res);
		if (error == ErrorCode.NONE) {
			handler.onResult(res);
		} else {
			handler.onError(error);
		}
	}

	/**
	 * The caller passes bytes that are already encoded, and out is set only when native parsing
	 * returns JNI_OK; otherwise LOCAL_ENGINE_FAILED is returned.
	 */
	public synchronized static ErrorCode parseTextSynch(byte[] text,
			ParseParam param, SemanticResult out) {

		if (!jniInit) {
			return ErrorCode.LOCAL_ENGINE_UNINITIALIZED;
		}

		LocalParserResult jniResult = new LocalParserResult();
		int ret = parseTextJni(text, param, jniResult);
		if (ret == JNI_OK) {
			out.setResult(jniResult.getUtf8Result());
		} else {
			return ErrorCode.LOCAL_ENGINE_FAILED;
		}

		return ErrorCode.NONE;

	}

	public synchronized static void init(List<byte[]> configDatas,
			SemanticInitParam initParam, InitListener listener) {

		if (!jniLoadSuccess) {
			listener.OnInit(ErrorCode.JNILIB_LOAD_FAILED);
			return;
		}

		int ret = initJni(configDatas, initParam);
		// Only JNI_FAILED counts as failure; any other return value marks the engine ready.
		if (ret == JNI_FAILED) {
			listener.OnInit(ErrorCode.LOCAL_ENGINE_INIT_FAILED);
		} else {
			jniInit = true;
			listener.OnInit(ErrorCode.NONE);
		}
	}

	public synchronized static void release() {
		// Native release runs at most once per successful init.
		if (jniInit) {
			releaseJni();
			jniInit = false;
		}
	}

	native private static int initJni(List<byte[]> configDatas,
			SemanticInitParam initParam);

	native private static int releaseJni();

	native private static int parseTextJni(byte[] text, ParseParam param,
			LocalParserResult result);
}
