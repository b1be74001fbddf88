/*
 * Runs asynchronous semantic parsing of a text through a SemanticParseTask, which reports to the
 * caller's listener. parseText validates its input, cancels any earlier task, and starts a new one
 * only if startParse returns NONE. setEngineMode edits the ParseParam that later parses reuse.
 */
package com.synenix.sdk.text;

import com.synenix.common.LeleApp;
import com.synenix.common.LeleLog;
import com.synenix.common.Utils;
import com.synenix.sdk.EngineMode;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.proguard.SemanticParseTask;
import com.synenix.text.semantic.ParseParam;

/**
 * 语义理解类。 SemanticParser是语义理解类，提供了最简单的语义理解API
 */
public class SemanticParser {
	private static LeleLog log = LeleLog.getLogger(SemanticParser.class
			.getSimpleName());
	private SemanticParseTask engine = null;
	private ParseParam parseParam = new ParseParam();

	/**
	 * 开始语义理解，异步方式。
	 * 
	 * @param text
	 *            需要识别的文本。
	 * @param listener
	 *            语义理解监听器
	 * @return 错误码。
	 * */
	public ErrorCode parseText(String text, SemanticListener listener) {
		if (!LeleApp.isInited()) {
			log.printError("error:" + ErrorCode.UTILITY_UNINITIALIZED);
			return ErrorCode.UTILITY_UNINITIALIZED;
		}

		if (Utils.StringIsEmpty(text) || listener == null) {
			log.printError("error:" + ErrorCode.PARAM_INVALID);
			return ErrorCode.PARAM_INVALID;
		}

		// A new call replaces the earlier parse instead of running beside it.
		if (engine != null) {
			engine.cancelParse();
			engine = null;
		}
		engine = new SemanticParseTask();
		ErrorCode err = engine.startParse(text, parseParam, listener);
		if (err == ErrorCode.NONE) {
			engine.start();
		} else {
			// Dropping the rejected task leaves cancel with nothing to stop.
			engine = null;
			log.printError("error:"+err);		
		}
		return err;
	}

	/**
	 * 取消语义理解。
	 * */
	public void cancel() {
		// Does nothing before the first parse or after a rejected one.
		if (engine != null) {
			engine.cancelParse();
		}
	}

	/**
	 * 设置语义理解引擎类型
	 * */
	public void setEngineMode(EngineMode engineMode) {
		parseParam.setEngineMode(engineMode);
	}
}
