/*
 * Holds the SDK's process-wide static state. init stores the account in AppConfig, keeps the
 * Context, starts LeleUploader and sets the inited flag. The key, secret, id and URL getters read
 * AppConfig, while the package name and file path are read lazily from the Context, so they need
 * init to have run first. getCommonPostJson builds the shared request body from these values and
 * from LeleDevice.
 */
package com.synenix.common;

import android.content.Context;

import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.LeleAccout;
import com.synenix.sdk.proguard.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class LeleApp {
	private static boolean inited = false;
	private static Context context = null;
 
	private static AppConfig appConfig = new AppConfig();
	private static String packageName = null;
	private static String filePath = null;
	private static String sessionId = "";
	private static String appBundleExt = "";
	
	private static String commonPostJsonCache = null;
	private static String extraDataJson = "";
	
	public static Context getContext(){
		return context;
	}
	
	public static String getAppKey(){
		return appConfig.getAppKey();
	}
	
	public static String getAppSecret(){
		return appConfig.getAppSecret();
	}
	
	public static String getAppId(){
		return appConfig.getAppId();
	}
	
	public static String getServiceUrl(){
		return appConfig.getServiceUrl();
	}
	
	/**
	 * Needs a Context from init; the value is cached after the first call.
	 */
	public static String getPackageName() {
		if (null == packageName) {
			packageName = context.getPackageName();
		}
		return packageName;
	}
	
	public static String getFilePath() {
		if (null == filePath){
			filePath = context.getFilesDir().getAbsolutePath();
		}
		return filePath;
	}
	
	/**
	 * Built once and stored as a string, so device and network values are those seen on the first
	 * call. Each call returns a fresh JSONObject, so callers can add fields without changing the
	 * cache.
	 */
	public static JSONObject getCommonPostJson() throws JSONException{
		if (null == commonPostJsonCache){
			JSONObject body = new JSONObject();
			
			body.put("appkey", getAppKey());
			body.put("app_bundle", getPackageName());
			body.put("appid", NumberHelper.parseIntNoException(getAppId()));
			body.put("vnum", LeleVersion.getVersion());
			body.put("netid", LeleDevice.getNetId());
			body.put("devname", LeleDevice.getDevName());
			body.put("sn", LeleDevice.getSN());
			body.put("type", LeleDevice.getType().ordinal());
			body.put("macid", LeleDevice.getMacId());
			
			commonPostJsonCache = body.toString();
		}
		
		return new JSONObject(commonPostJsonCache);
	}
	
	/**
	 * The account and Context are set before LeleUploader starts, and inited becomes true only
	 * after that step; the result is always ErrorCode.NONE.
	 */
	public static ErrorCode init(Context context, LeleAccout accout){
		appConfig.setAccount(accout);
		setContext(context);	
		
		LeleUploader.getInstance().init();
		
		setInited(true);
		
		return ErrorCode.NONE;
	}
	
	/**
	 * Clears only the flag; the Context, cached values and JSON body stay as they are.
	 */
	public static void release(){
		setInited(false);
	}
	
	public static boolean isInited() {
		return inited;
	}

	private static void setInited(boolean inited) {
		LeleApp.inited = inited;
	}

	private static void setContext(Context context) {
		LeleApp.context = context;
	}

	public static String getSessionId() {
		return sessionId;
	}

	public static void setSessionId(String sessionId) {
		LeleApp.sessionId = sessionId;
	}

	public static void setAppBundleExt(String appBundleExt){
		LeleApp.appBundleExt = appBundleExt;
	}
	
	public static String getAppBundleExt(){
		return appBundleExt;
	}

	public static String getExtraDataJson() {
		return extraDataJson;
	}

	public static void setExtraDataJson(String extraDataJson) {
		LeleApp.extraDataJson = extraDataJson;
	}
}
