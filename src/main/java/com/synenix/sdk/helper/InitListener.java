/*
 * One-method callback that receives the ErrorCode an engine init ended with.
 */
package com.synenix.sdk.helper;

import com.synenix.sdk.ErrorCode;

/**
 * Hears the outcome of an engine init started by InitHelper.
 */
public interface InitListener {
	void OnInit(ErrorCode error);
}
