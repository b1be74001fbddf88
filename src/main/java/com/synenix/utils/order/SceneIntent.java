/*
 * Wraps one NLU result: the constructor reads scene name, score, child flag, match type and the
 * slot object, derives the event domain from the scene name, counts usable slots and marks the
 * intent invalid when a slot is "error" or empty. Slot getters clean values by trimming and
 * removing spaces, and can join several "&"-listed keys or pick the first usable one, which is how
 * ParamConvert reads them. Scene names match either exactly or by prefix, and toJsonObj rebuilds a
 * JSON form that includes the original text under the "text" slot.
 */
package com.synenix.utils.order;

import com.synenix.common.LeleLog;
import com.synenix.common.Utils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * nlu意图
 */
public class SceneIntent {
	
	private static LeleLog logger = LeleLog.getLogger(SceneIntent.class.getSimpleName());
	
	public static final String SCENE_NAME 	= "scene_name";
	public static final String DOMAIN_NAME	= "domain_name";
	public static final String MTYPE 		= "mtype";
	public static final String ISCHILD 		= "isChild";
	public static final String MATCH_TYPE 	= "match_type";
	public static final String SCENE_SCORE 	= "score";
	public static final String SCENE_NAME_BEGIN = "<";
	public static final String SCENE_NAME_END 	= ">";
	public static final String SCENE_NAME_SPIT 	= "_";
	public static final String INTENT 		= "intent";
	public static final String KEY_TEXT 	= "text";
	
	public static final String VALUE_ERROR 	   = "error";
	public static final String VALUE_UNSPECIFIED = "unspecified";
	
	public static final String VALUE_SEPARATOR = " ";
	
	/**
	 * Separates key lists in combine and optimal lookups; a leading "#" turns a combine list into
	 * a list of keys to exclude.
	 */
	public static final String KEY_SEPARATOR = "&";
	public static final String KEY_NOT_EQUAL = "#";
	
	public enum MatchType{
		/**完全匹配**/
		COMPLETELY,		
		PARTLY			
	}
	
	
	String sceneName = "";
	String eventDomain = "";
	String text = "";
	
	MatchType matchType = MatchType.PARTLY;
	private int childFlag = 0;

	/**
	 * Starts empty so the slot scan and the getters work when the input has no intent object.
	 */
	JSONObject intentJson = new JSONObject();
	
	double score = 0;
	private boolean valid = true;
	
	/**
	 * Counts slots other than text whose value is not "unspecified"; counting stops at the first
	 * error slot.
	 */
	private int validKeyNum = 0;
	
	/**
	 * A JSONException anywhere ends construction silently, keeping whatever fields were set so
	 * far.
	 */
	public SceneIntent(String text, JSONObject jobj) {
		this.text = text;
		try {
			if( jobj != null ){
				if (jobj.has(SCENE_NAME)) {
					sceneName = jobj.getString(SCENE_NAME);
				}
	
				if( jobj.has(SCENE_SCORE) ){
					score = jobj.getDouble(SCENE_SCORE);
				}
	
				if (jobj.has(ISCHILD)) {
					childFlag = jobj.getInt(ISCHILD);
				}
	
				int mtype;
				if (jobj.has(MTYPE)) {
					mtype = jobj.getInt(MTYPE);
					// mtype wins over match_type; 2 or 4 mean COMPLETELY and every other value
					// means PARTLY.
					if (mtype == 2 || mtype == 4) {
						matchType = MatchType.COMPLETELY;
					} else if (mtype == 3) {
						matchType = MatchType.PARTLY;
					} else {
						matchType = MatchType.PARTLY;
					}
	
				} else if (jobj.has(MATCH_TYPE)) {
					// The string must name a MatchType constant exactly, case included.
					matchType = MatchType.valueOf(jobj.getString(MATCH_TYPE));
				}
	
				if (jobj.has(INTENT)) {
					intentJson = jobj.getJSONObject(INTENT);
				}
			}else{
				// With no input the domain parses to "Unkown": the name starts with "<" and "_"
				// sits at index 7, so substring(1, 7) is taken.
				sceneName = "<Unkown_Define>";
				score = 0;
			}

			this.parseSceneName();
			
			Iterator<String> ks = intentJson.keys();
			while(ks.hasNext()){
				String key = ks.next();
				// Skipped because text is overwritten below and must not count as a slot.
				if(key.equals(KEY_TEXT)){
					continue;
				}
				String val = intentJson.getString(key);
				
				if(IsValueError(val)){
					valid = false;
					break;
				}
				if(!IsValueUnspecified(val)){
					validKeyNum ++;
				}
			}
			
			// Added after the scan, so getters can read the utterance as an ordinary slot.
			intentJson.put(KEY_TEXT, text);
		} catch (JSONException e) {
		}
	}

	public String getText(){
		return text;
	}
	
	public double getScore(){
		return score;
	}
	
	public boolean asWellAs(SceneIntent intent){
		
		// Exact double equality, so scores that differ by any fraction are not "as well as" each
		// other.
		if(this.score == intent.score){
			return true;
		}
		else{
			
			return false;
		}
	}
	
	
	/**
	 * Returns null for an absent, empty or "error" slot; "unspecified" is returned as is, so
	 * callers must test it. Other values are trimmed with every space removed, e.g. " 12 30 "
	 * becomes "1230".
	 */
	public String getStringValueByKey(String key){
		if( intentJson == null ){
			return null;
		}
				
		try {
			if( !intentJson.has(key) ){
				return null;
			}
			String value = intentJson.getString(key);
			if( Utils.StringIsEmpty(value) ){
				return null;
			}
			if( IsValueError(value) ){
				return null;
			}
			return value.trim().replace(VALUE_SEPARATOR, "");
		} catch (JSONException e) {
			return null;
		}
	}

	public static boolean IsValueError(String value){
		// Empty counts as an error here but as not unspecified below, so the two tests never both
		// hold.
		if( Utils.StringIsEmpty(value) ){
			return true;
		}
		
		if( value.equalsIgnoreCase(VALUE_ERROR) ){
			return true;
		}
		
		return false;
	}
	
	public static boolean IsValueUnspecified(String value){
		if( Utils.StringIsEmpty(value) ){
			return false;
		}
		
		if( value.equalsIgnoreCase(VALUE_UNSPECIFIED)){
			return true;
		}
		
		return false;
	}
	
	/**
	 * False for an empty key, for text, and for any key named in the "&" list, ignoring case.
	 */
	public boolean isCombineKey(String notCombineKeys, String key){
		if(Utils.StringIsEmpty(key)){
			return false;
		}
		
		if(key.equalsIgnoreCase(KEY_TEXT)){
			return false;
		}
		
		String[] keys = notCombineKeys.split(KEY_SEPARATOR);
		
		for(int i=0; i < keys.length; i++){
			if( key.equalsIgnoreCase(keys[i]) ){
				return false;
			}
		}
		
		return true;
	}
	
	public String getStringValueCombine(String keys){
		if( intentJson == null || Utils.StringIsEmpty(keys) ){
			return null;
		}
		String fullStr = "";

		//标志为#时，从所有key里面去除后面的key就是组合在一起的组合在一起字符串
		if( keys.startsWith(KEY_NOT_EQUAL) ){
			// Every "#" is removed, then the slots not excluded are joined in intentJson's
			// iteration order; these values skip the cleaning done by getStringValueByKey.
			keys = keys.replace(KEY_NOT_EQUAL, "");
			Iterator<String> ks = intentJson.keys();
			while(ks.hasNext()){
				String key = ks.next();
				if( !isCombineKey(keys, key)){
					logger.printDebug(key);
					continue;
				}
				
				try {
					String val = intentJson.getString(key);
					if( IsValueError(val) || IsValueUnspecified(val) ){
						logger.printDebug(key + " not valid");
					}else{
						fullStr += (val+ VALUE_SEPARATOR);
					}
				} catch (JSONException e) {
					continue;
				}
			}
		}else{
			// Listed keys are joined in order, skipping unusable ones, e.g. "city&street" with
			// street unspecified gives only the city.
			String[] keyList = keys.split(KEY_SEPARATOR);
			for( int i = 0; i < keyList.length; i++ ){
				String value = getStringValueByKey(keyList[i]);
				if( IsValueError(value) || IsValueUnspecified(value) ){
					continue;
				}
				fullStr += (value + VALUE_SEPARATOR);
			}
		}
		
		// Trim drops the trailing separator; with no usable slot the result is an empty string,
		// not null.
		return fullStr.trim();
	}
	
	public String getStringValueOptimal(String keys){
		if( intentJson == null || Utils.StringIsEmpty(keys) ){
			return null;
		}
		String fullStr = "";
		
		String[] keyList = keys.split(KEY_SEPARATOR);
		for( int i = 0; i < keyList.length; i++ ){
			String value = getStringValueByKey(keyList[i]);
			if( IsValueError(value) || IsValueUnspecified(value) ){
				continue;
			}
			// The first usable key in list order wins; an empty string means none was usable.
			fullStr = value;
			break;
		}
		return fullStr;
	}

	/*
	 * 场景名称的前缀是一样的，匹配是按照一个全称来的，就是说，
	 * 在指定的指令中，可以写上一个场景的前缀，但是只能表示这个前缀
	 * 的一个路径下的场景，如果要确定一个具体的指令场景，需要加上一个>
	 * 作为结束符
	 */
	public boolean SceneNameEqualWith(String sName){
		if( Utils.StringIsEmpty(sceneName) || Utils.StringIsEmpty(sName) ){
			return false;
		}
		//以>结束的
		if(isCompleteSceneName(sName)){
			// A name ending in ">" must match whole, ignoring case; otherwise "<music" matches
			// "<music_play>" as a case-sensitive prefix.
			return this.sceneName.equalsIgnoreCase(sName); 
		}else{
			//只是前缀关系
			return this.sceneName.startsWith(sName);
		}
	}
	
	private static boolean isCompleteSceneName(String sceneName){
		if( Utils.StringIsEmpty(sceneName) ){
			return false;
		}
		return sceneName.endsWith(SCENE_NAME_END);
	}
	
	public boolean isValid(){
		return this.valid;
	}
	
	public int getValidKeyNum(){
		return this.validKeyNum;
	}
	
	public MatchType getMatchType(){
		return matchType;
	}
	
	public boolean IsChild(){
		return childFlag == 1;
	}
	
	private void parseSceneName(){
		if( Utils.StringIsEmpty(this.sceneName) ){
			return;
		}
		if( this.sceneName.startsWith(SCENE_NAME_BEGIN)){
	    	// The domain is the text between "<" and the first "_", e.g. "<music_play>" gives
	    	// "music"; "<weather>" gives "weather". Names not starting with "<" leave it empty.
	    	int index = this.sceneName.indexOf(SCENE_NAME_SPIT);
			if(index == -1){
				this.eventDomain = this.sceneName.substring(1).replace(SCENE_NAME_END, "");
			}else{
				this.eventDomain = this.sceneName.substring(1, index);
			}
	    }
	}
	
	public String getEventDomain(){
		if( Utils.StringIsEmpty(this.eventDomain)){
			return null;
		}else{
			return this.eventDomain;
		}
	}
	
	/**
	 * 将nlu语义结构定制化
	 */
	public JSONObject toJsonObj(){
		JSONObject jobj = new JSONObject();
		try {
			jobj.put(SCENE_NAME, sceneName);
			jobj.put(SCENE_SCORE, score);
			jobj.put(MATCH_TYPE, matchType);
			// isChild is written only when the flag is 1, so other flag values are dropped.
			if( this.IsChild() ){
				jobj.put(ISCHILD, childFlag);
			}
			jobj.put(INTENT, this.intentJson);
		} catch (JSONException e) {
			return null;
		}
		return jobj;
	}

}
