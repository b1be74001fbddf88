/*
 * Holds raw result bytes and decodes them as UTF-8 on each read, giving "" when none were set.
 */
package com.synenix.text.semantic;

import java.nio.charset.StandardCharsets;

/**
 * Result of one local parse; the engine sets the UTF-8 bytes.
 */
public class LocalParserResult {
	private byte[] result = null;

	public void setResult(byte[] result) {
		this.result = result;
	}

	public String getUtf8Result() {
		if (result == null)
			return "";
		return new String(result, StandardCharsets.UTF_8);
	}
}
