/*
 * Abstract listener for text understanding, with one callback for a result and one for an error.
 */
package com.synenix.sdk.text;

import com.synenix.sdk.CommonListener;
import com.synenix.sdk.ErrorCode;

/**
 * 语义理解监听器
 */
public abstract class SemanticListener extends CommonListener {
	public abstract void onResult(SemanticResult result);

	public abstract void onError(ErrorCode error);
}
