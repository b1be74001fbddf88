/*
 * Checks LeleUtility.init: the error code each bad account field yields, the global init state
 * kept in LeleApp, and how LeleDevice picks a MAC id on a TV. SDK state is static and shared
 * across tests, so each test releases or re-inits first and restores the device type afterwards.
 */
package com.synenix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.synenix.SdkTestSupport;
import com.synenix.common.LeleApp;
import com.synenix.common.LeleDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LeleUtilityTest {

	@Test
	public void initWithValidAccountInitsTheSdk() {
		// Release first so isInited starts false whatever earlier tests left behind.
		LeleUtility.release();
		assertFalse(LeleApp.isInited());
		assertEquals(ErrorCode.NONE, SdkTestSupport.initSdk("http://127.0.0.1:1", "s"));
		assertTrue(LeleApp.isInited());
		assertEquals("http://127.0.0.1:1", LeleApp.getServiceUrl());
	}

	@Test
	public void tvWithoutTheMacPropertyTakesTheWifiMac() {
		SdkTestSupport.initSdk("http://127.0.0.1:1", "s");
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// The shadow WifiInfo carries the MAC, and getMacId returns it with the colons stripped.
		shadowOf(info).setMacAddress("aa:bb:cc:dd:ee:ff");
		shadowOf(wifi).setConnectionInfo(info);
		LeleUtility.setDeviceType(LeleUtility.DeviceType.TV);
		try {
			assertEquals("aabbccddeeff", LeleDevice.getMacId());
		} finally {
			LeleUtility.setDeviceType(LeleUtility.DeviceType.PHONE);
		}
	}

	/**
	 * Builds an account from the four fields and runs init on the Robolectric application.
	 */
	private static ErrorCode init(String appId, String key, String secret, String url) {
		LeleAccout account = new LeleAccout();
		account.setAppId(appId);
		account.setAppKey(key);
		account.setAppSecret(secret);
		account.setServiceUrl(url);
		return LeleUtility.init(RuntimeEnvironment.getApplication(), account);
	}

	@Test
	public void accountRulesGiveTheirErrors() {
		String url = "http://127.0.0.1:1";
		// Each call breaks exactly one field. An empty or non-numeric appId, a null key and an
		// empty secret each give their own code. An ftp URL and unparseable text both give
		// SERVICEURL_INVALID, while -12 passes as numeric.
		assertEquals(ErrorCode.APPID_MISSING, init("", "k", "s", url));
		assertEquals(ErrorCode.APPID_INVALID, init("12a", "k", "s", url));
		assertEquals(ErrorCode.APPKEY_MISSING, init("12", null, "s", url));
		assertEquals(ErrorCode.APPSECRET_MISSING, init("12", "k", "", url));
		assertEquals(ErrorCode.SERVICEURL_INVALID, init("12", "k", "s", "ftp://host"));
		assertEquals(ErrorCode.SERVICEURL_INVALID, init("12", "k", "s", "not a url"));
		assertEquals(ErrorCode.NONE, init("-12", "k", "s", url));
		// A null context or a null account gives PARAM_INVALID.
		assertEquals(ErrorCode.PARAM_INVALID, LeleUtility.init(null, new LeleAccout()));
		assertEquals(ErrorCode.PARAM_INVALID, LeleUtility.init(RuntimeEnvironment.getApplication(), null));
	}
}
