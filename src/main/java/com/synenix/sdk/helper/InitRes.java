/*
 * Names the resource files an engine init needs: addRes maps a tag to a file name, and resPath
 * says where to look. Both are read back through the getters. By default it uses ASSETS mode with
 * an empty path.
 */
package com.synenix.sdk.helper;

import java.util.HashMap;
import java.util.Map;

public class InitRes {
    private ResPath resPath = new ResPath(ResPath.ResPathMode.ASSETS, "");
    private Map<String, String> resData = new HashMap<String, String>();

    /**
     * set resource path to load resource file
     */
    public void setResPath(ResPath resPath) {
        this.resPath = resPath;
    }

    /**
     * add resource file item
     */
    public void addRes(String key, String fileName){
        // A repeated key replaces the earlier file name, because HashMap.put keeps one value per
        // key.
        resData.put(key, fileName);
    }

    public ResPath getResPath() {
        return resPath;
    }

    public Map<java.lang.String, java.lang.String> getResData() {
        return resData;
    }
	
}
