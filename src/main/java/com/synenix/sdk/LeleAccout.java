/*
 * Holds the app credentials and the service address the SDK is initialised with. validate checks
 * them in a fixed order, and copyFrom copies all four fields from another account.
 */
package com.synenix.sdk;

import com.synenix.common.Utils;

public class LeleAccout {
    public String appKey = null;
    public String appId = null;
    public String appSecret = null;
    public String serviceUrl = "http://api.service.example";

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setServiceUrl(String serviceUrl) {
        // Empty input keeps the current address, so serviceUrl cannot be cleared through this
        // setter.
        if (!Utils.StringIsEmpty(serviceUrl)){
            this.serviceUrl = serviceUrl;
        }
    }

    /**
     * Returns the first failure found, checking appId (present, then numeric), then appKey,
     * appSecret and serviceUrl. For example, an empty appId together with a bad URL reports
     * APPID_MISSING. NONE means every check passed. An empty serviceUrl gives UNKNOWN; that is
     * reachable only by assigning the public field or through copyFrom.
     */
    ErrorCode validate() {
        if (Utils.StringIsEmpty(appId))
            return ErrorCode.APPID_MISSING;

        if (!Utils.StringIsNumber(appId))
            return ErrorCode.APPID_INVALID;

        if (Utils.StringIsEmpty(appKey))
            return ErrorCode.APPKEY_MISSING;

        if (Utils.StringIsEmpty(appSecret))
            return ErrorCode.APPSECRET_MISSING;

        if (Utils.StringIsEmpty(serviceUrl))
            return ErrorCode.UNKNOWN;
        else if(!Utils.StringIsURL(serviceUrl))
            return ErrorCode.SERVICEURL_INVALID;

        return ErrorCode.NONE;
    }

    public void copyFrom(LeleAccout accout){
        appId = accout.appId;
        appKey = accout.appKey;
        appSecret = accout.appSecret;
        serviceUrl = accout.serviceUrl;
    }
}
