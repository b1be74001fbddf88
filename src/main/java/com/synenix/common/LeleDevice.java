/*
 * Reads device and network facts through Android system services, using LeleApp's Context, so
 * these calls need LeleApp.init to have run. deviceType, PHONE by default, chooses where the
 * serial number and MAC come from. TV reads system properties by running getprop, PHONE uses the
 * telephony device id, and both fall back to other sources when the first returns empty.
 */
package com.synenix.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.synenix.sdk.LeleUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class LeleDevice {
	private static LeleLog logger = LeleLog.getLogger(LeleDevice.class.getSimpleName());
	private static LeleUtility.DeviceType deviceType = LeleUtility.DeviceType.PHONE;
	
	public static final int NET_ID_UNKOWN = -1;
	public static final int NET_ID_WIFI = 1;
	public static final int NET_ID_3G = 2;
	
	/**
	 * WiFi gives 1 and mobile gives 2; any other active network type is also reported as 2, and no
	 * active network gives -1.
	 */
	public static int getNetId() {
	        ConnectivityManager connectivityManager = (ConnectivityManager) LeleApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
	        if (activeNetInfo != null) {
	        	if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)
	        		return NET_ID_WIFI;
	        	else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
	        		return NET_ID_3G;
	        	}
	        	
	        	return NET_ID_3G; //返回3g网
	        }
	        
	        return NET_ID_UNKOWN;
	}

	/**
	 * True only when the active network is WiFi and reports itself available.
	 */
	public static boolean isWifiAvailable() {
	        ConnectivityManager connectivityManager = (ConnectivityManager) LeleApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	        if (activeNetworkInfo != null) {
	        	if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI && activeNetworkInfo.isAvailable())
	        		return true;
	        }
	        return false;
	}
	
	public static String getDevName(){
		return Build.MODEL;
	}
	
	/**
	 * Falls back to Settings.Secure.ANDROID_ID when the chosen source is empty or the type is
	 * neither TV nor PHONE.
	 */
	public static String getSN(){
		if (deviceType == LeleUtility.DeviceType.TV) {
			String sn = getProp("ro.serialno");
			if (Utils.StringIsEmpty(sn) == false)
				return sn;
		} else if (deviceType == LeleUtility.DeviceType.PHONE) {
			TelephonyManager telephonyManager = (TelephonyManager) LeleApp.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			String sn = telephonyManager.getDeviceId();
			
			if (Utils.StringIsEmpty(sn) == false)
				return sn;
		}
		
		return Settings.Secure.getString(LeleApp.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	public static LeleUtility.DeviceType getType() {
		return deviceType;
	}

	public static void setType(LeleUtility.DeviceType type) {
		LeleDevice.deviceType = type;
	}
	
	/**
	 * TV first tries the system property; otherwise, or when that is empty, the WifiManager MAC is
	 * used with colons removed, for example "aa:bb:cc" becomes "aabbcc", and "" is returned when
	 * it is null.
	 */
	public static String getMacId(){
		if (deviceType == LeleUtility.DeviceType.TV) {
			String macId = getProp("net.local.mac");
			if (Utils.StringIsEmpty(macId) == false)
				return macId;
		}
		
		logger.printDebug("get wifi mic");
		WifiManager wifiManager = (WifiManager) LeleApp.getContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo winfo = wifiManager.getConnectionInfo();
        String macId = winfo.getMacAddress();
        if (macId == null){
        	return "";
        }
        
        return macId.trim().replaceAll(":", "");
	}
	
	/**
	 * Runs "getprop" with the property name, joins all output lines, then trims and strips colons.
	 * Empty output or an IOException gives "", and the process is destroyed in finally on every
	 * path.
	 */
	public static String getProp(String prop) {
		
		Process process = null;
		String txtOut = null;
		try {
				
		process = Runtime.getRuntime().exec("getprop " + prop);//系统属性和环境变量
		InputStreamReader streamReader = new InputStreamReader(process.getInputStream());
		BufferedReader input = new BufferedReader(streamReader);
		StringBuffer sb=new StringBuffer();
		String line = " ";
		while ((line = input.readLine()) != null)
			sb.append(line);
		
		if (sb.toString().length() > 0) {
		    txtOut = sb.toString();
		    txtOut = txtOut.trim();
		    return txtOut.replaceAll(":", ""); // 去掉冒号":"
		}
		
		} catch (IOException e) {
			// 读取失败时返回空串
		} finally {
			if (process != null)
				process.destroy();
		}
		
		return "";
    }
}
