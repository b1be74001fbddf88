/*
 * Holds the current account and exposes its key, secret, id and service URL through getters.
 */
package com.synenix.sdk.proguard;

import com.synenix.sdk.LeleAccout;

/**
 * The account in use, copied from the one given to LeleUtility.init.
 */
public class AppConfig {
	/**
	 * Starts as a fresh LeleAccout, so getters called before setAccount read its defaults.
	 */
	private LeleAccout account = new LeleAccout();

	public void setAccount(LeleAccout accout) {
		account.copyFrom(accout);
	}

	public String getAppKey() {
		return account.appKey;
	}

	public String getAppSecret() {
		return account.appSecret;
	}

	public String getAppId() {
		return account.appId;
	}

	public String getServiceUrl() {
		return account.serviceUrl;
	}
}
