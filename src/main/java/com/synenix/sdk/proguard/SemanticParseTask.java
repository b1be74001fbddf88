/*
 * Runs one semantic parse on its own thread. startParse validates the input, wraps the listener
 * and picks the cloud or local parser by engine mode. It must run before the thread starts,
 * because run returns at once while no parser is set. cancelParse forwards to the chosen parser.
 */
package com.synenix.sdk.proguard;

import com.synenix.common.Utils;
import com.synenix.listener.handler.SemanticListenerHandler;
import com.synenix.sdk.EngineMode;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.text.SemanticListener;
import com.synenix.text.semantic.ParseParam;

public class SemanticParseTask extends Thread {

	private String text = null;
	private SemanticListenerHandler listenerHandler = null;
	private ParseParam parseParam = null;
	private SemanticParser parser = null;

	public SemanticParseTask() {
	}

	@Override
	public void run() {
		if (parser == null)
			return;
		parser.parseText(text, parseParam, listenerHandler);
	}

	public void cancelParse() {
		if (parser == null)
			return;
		parser.cancel();
	}

	public ErrorCode startParse(String text, ParseParam param, SemanticListener aListener) {
		// Empty text or a null listener is rejected before any field is set. param must be
		// non-null, since its engine mode is read.
		if (Utils.StringIsEmpty(text) || aListener == null)
			return ErrorCode.PARAM_INVALID;

		this.text = text;
		this.listenerHandler = new SemanticListenerHandler(aListener);
		this.parseParam = param;

		if (param.getEngineMode() == EngineMode.CLOUD) {
			parser = SemanticParserFactory.createCloudParser();
		} else {
			parser = SemanticParserFactory.createLocalParser();
		}
		return ErrorCode.NONE;
	}

}
