/*
 * Lazily created process-wide singleton; getInstance is synchronized so racing first calls still
 * share one instance.
 */
package com.synenix.common;

/**
 * Uploader started by LeleApp.init. Nothing hands it data to upload, so init has nothing to set up.
 */
public class LeleUploader {
	private static LeleUploader instance = null;

	public static synchronized LeleUploader getInstance() {
		if (instance == null) {
			instance = new LeleUploader();
		}
		return instance;
	}

	public void init() {
	}
}
