/*
 * Exposes the SDK version string through one static getter.
 */
package com.synenix.common;

public class LeleVersion {
	/**
	 * The same as the version of pom.xml.
	 */
	private static final String VERSION = "1.0.0";

	public static String getVersion() {
		return VERSION;
	}
}
