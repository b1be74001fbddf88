/*
 * Holds a voice name and extra key/value options and flattens them into one comma-separated
 * string.
 */
package com.synenix.sdk.proguard;

import java.util.HashMap;
import java.util.Map;

public class TtsParams {
    private String voiceName = "xiaokun";
    Map<String, String> extraParams = new HashMap<String, String>();


    public void setVoiceName(String name){
        this.voiceName = name;
    }

    public String getVoiceName(){
        return this.voiceName;
    }


    public void addParam(String key, String value){
        extraParams.put(key, value);
    }

    /**
     * Output is "speaker=tts.cloud.<voice>" followed by ",key=value" per option, e.g. ",speed=5".
     * Option order follows the HashMap and is not fixed, and a repeated key keeps its last value.
     */
    public String toQueryString(){
        StringBuilder sb = new StringBuilder();
        sb.append("speaker=tts.cloud." + getVoiceName());
        for (String key : extraParams.keySet()){
            sb.append("," + key + "=" + extraParams.get(key));
        }
        return sb.toString();
    }
}
