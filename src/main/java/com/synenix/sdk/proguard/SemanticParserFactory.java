/*
 * Each call creates a new cloud or local parser; no instance is shared.
 */
package com.synenix.sdk.proguard;

import com.synenix.text.semantic.LocalParser;

public class SemanticParserFactory {


	public static SemanticParser createCloudParser() {
		return new CloudSemanticParser();

	}
	public static SemanticParser createLocalParser(){
		return new LocalParser();
	}
}
