/*
 * Callback contract for speech playback: start, end, and an error carrying its ErrorCode.
 */
package com.synenix.sdk.player;

import com.synenix.sdk.CommonListener;
import com.synenix.sdk.ErrorCode;

public abstract class PlayerProcess extends CommonListener {

	public abstract void onStart();
	public abstract void onError(ErrorCode error);
	public abstract void onEnd();
}
