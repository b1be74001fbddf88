/*
 * Pairs a storage mode with a path that together say where resource files are read from. Both are
 * fixed by the only constructor, and there are no setters.
 */
package com.synenix.sdk.helper;

public class ResPath {
	public enum ResPathMode {
		ASSETS, RESOURCES, SDCARD
	}

	private ResPathMode mode = ResPathMode.RESOURCES;
	private String path = null;

	public ResPathMode getMode() {
		return mode;
	}

	public String getPath() {
		return path;
	}

	public ResPath(ResPathMode mode, String path) {
		this.mode = mode;
		this.path = path;
	}
}
