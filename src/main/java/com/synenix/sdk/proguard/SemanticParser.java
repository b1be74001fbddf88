/*
 * Contract for a parser that takes text and parameters, reports through the given handler, and can
 * be cancelled.
 */
package com.synenix.sdk.proguard;

import com.synenix.listener.handler.SemanticListenerHandler;
import com.synenix.text.semantic.ParseParam;

public interface SemanticParser {
	void parseText(String text, ParseParam param, SemanticListenerHandler listenerHandler);
	
	/**
	 * 取消请求
	 */
	void cancel();
}
