/*
 * Carries the engine mode for a parse, which stays CLOUD until setEngineMode changes it.
 */
package com.synenix.text.semantic;

import com.synenix.sdk.EngineMode;

public class ParseParam {
	private EngineMode engineMode = EngineMode.CLOUD;

	public void setEngineMode(EngineMode engineMode) {
		this.engineMode = engineMode;
	}

	public EngineMode getEngineMode() {
		return engineMode;
	}
}
