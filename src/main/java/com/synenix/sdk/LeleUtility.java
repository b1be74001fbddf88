package com.synenix.sdk;

import android.content.Context;

import com.synenix.common.LeleApp;
import com.synenix.common.LeleDevice;
import com.synenix.common.LeleLog;
import com.synenix.common.LeleVersion;

/**
 * Wrapper class for LeleVoice utility.
 *
 */
public class LeleUtility {
    private static LeleLog logger = LeleLog.getLogger(LeleUtility.class.getSimpleName());
    /**
     * Passed unchanged to LeleDevice.setType.
     */
    public enum DeviceType {
        PHONE,
        TV,
        VEHICLE
    }
    /**
     * initial LeleVoice sdk with lele account and service url
     *
     * @param context
     *            android context
     * @param accout
     *            the lele account
     */
    public static ErrorCode init(Context context, LeleAccout accout) {
        // Both checks run before LeleApp.init, so a null argument or invalid account is logged and
        // returned without calling it.
        if ((null == context) || (null == accout)) {
            logger.printError("error:" + ErrorCode.PARAM_INVALID);
            return ErrorCode.PARAM_INVALID;
        }

        //if lele account information is invalid
        ErrorCode errorCode = accout.validate();
        // Any value other than NONE is the first failing account check, returned unchanged.
        if(errorCode != ErrorCode.NONE){
            logger.printError("error:" + errorCode);
            return errorCode;
        }

        //initial Application
        return LeleApp.init(context, accout);
    }

    /**
     * release LeleVoice sdk
     */
    public static void release() {
        LeleApp.release();
    }

    /**
     * show sdk information to system log
     *
     * @param enable
     *            if show logcat information
     */
    public static void showLogcat(boolean enable) {
        if (enable) {
            LeleLog.Enable();
        } else {
            LeleLog.Disenable();
        }
    }

    /**
     * set sdk running in debug mode
     *
     */
    public static void DebugMode() {
        LeleLog.DebugMode();
    }

    /**
     * set device type of application
     *
     */
    public static void setDeviceType(DeviceType type){
        LeleDevice.setType(type);
    }

    /**
     * get sdk version information
     * @return sdk version
     */
    public static String getVersion() {
        return LeleVersion.getVersion();
    }
}
