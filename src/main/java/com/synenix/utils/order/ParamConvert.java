/*
 * Copies one slot value from a SceneIntent into a JSONObject, reshaped according to the configured
 * ParamType. DATE and CALENDAR split the input and output key strings on "-", read year, month-day
 * and calendar-kind slots, convert them through DateHelper and write one or more output keys.
 * Every other type reads a single key, an "&" combination or the first usable key of a list, swaps
 * missing or "unspecified" values for the default, and otherwise applies a type-specific
 * conversion before writing the one output key.
 */
package com.synenix.utils.order;

import com.synenix.common.DateHelper;
import com.synenix.common.NumberHelper;
import com.synenix.common.TimeHelper;
import com.synenix.common.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamConvert {
	
	/**
	 * Resolved once from the type string; an unrecognised string gives DEFAULT, which takes the
	 * plain single-key path with no conversion.
	 */
	private ParamType paramType;
	private String inputKeys;
	private String outputKeys;
	/**
	 * Written when the slot is empty or "unspecified", and also when the slot already equals it,
	 * ignoring case.
	 */
	private String defaultValue;
	

	public ParamConvert(String inKeys, String outKeys, String type, String defValue){
		inputKeys = inKeys;
		outputKeys = outKeys;
		paramType = ParamType.getParamTypeByString(type);
		defaultValue = defValue;

	}
	
	/**
	 * Missing values are written as an empty string with this constructor.
	 */
	public ParamConvert(String inKeys, String outKeys, String type){
		inputKeys = inKeys;
		outputKeys = outKeys;
		paramType = ParamType.getParamTypeByString(type);
		defaultValue = "";
	}
	
	
	/**
	 * A failed put is swallowed, so the output key is simply left absent.
	 */
	private void putValue(JSONObject obj, String key, String value){
		try {
			obj.put(key, value);
		} catch (JSONException e) {
			
		}
	}
	
	public void putJsonFromIntent(SceneIntent intent, JSONObject obj){
		
		//处理日期结构
		if(paramType == ParamType.DATE){
			// Output keys pair with input keys by position, so outputKeys must hold as many "-"
			// parts as are written below.
			String[] ikeys = this.inputKeys.split("-");
			String[] okeys = this.outputKeys.split("-");
			
			// One input key holds a whole date; the year is passed as "0".
			if(ikeys.length == 1){
				String sDate = intent.getStringValueByKey(ikeys[0]);
				
				if(SceneIntent.IsValueUnspecified(sDate) || Utils.StringIsEmpty(sDate)){
					sDate = "0";
				}
				
				sDate = DateHelper.getSolarDateWithYear(DateHelper.isLunarDate(sDate), "0", sDate, "yyyy-MM-dd");
				
				putValue(obj, okeys[0], sDate);
			}
			else if(ikeys.length == 3){
				String sYear = intent.getStringValueByKey(ikeys[0]);
				
				if(SceneIntent.IsValueUnspecified(sYear) || Utils.StringIsEmpty(sYear)){
					sYear = "0";
				}
				
				String sMonthDay = intent.getStringValueByKey(ikeys[1]);
				
				if(SceneIntent.IsValueUnspecified(sMonthDay) || Utils.StringIsEmpty(sMonthDay)){
					sMonthDay = "0";
				}
				
				boolean isLunar = "chinese".equalsIgnoreCase(intent.getStringValueByKey(ikeys[2])) || DateHelper.isLunarDate(sMonthDay);
				
				String date = "";
				String type = "";
				if(isLunar){
					date = DateHelper.getLunarDateWithYear(isLunar, sYear, sMonthDay, "yyyy-MM-dd");
					type = "chinese";
				}
				else{
					date = DateHelper.getSolarDateWithYear(isLunar, sYear, sMonthDay, "yyyy-MM-dd");
					type = "unspecified";
				}
				
				//阳历或者公历
				if(DateHelper.isNormalDate(date)){
					putValue(obj, okeys[0], date.substring(0, 4));
					putValue(obj, okeys[1], date.substring(5));
					putValue(obj, okeys[2], type);
				}
				else{
					// Otherwise the year comes from the raw year slot and the converted string
					// goes out whole as the month-day.
					putValue(obj, okeys[0], DateHelper.getYearFromString(sYear));
					putValue(obj, okeys[1], date);
					putValue(obj, okeys[2], type);
				}
			}
			// Any other number of input keys writes nothing.
			return;
		}
		
		//处理日历结构
		if(paramType == ParamType.CALENDAR){
			String[] ikeys = this.inputKeys.split("-");
			String[] okeys = this.outputKeys.split("-");
			
			// CALENDAR needs exactly four input keys. The fourth picks LUNAR for "chinese" and SOLAR
			// for anything else. Only okeys[0] is written.
			if(ikeys.length == 4){
				String sYear = intent.getStringValueByKey(ikeys[0]);
				
				if(SceneIntent.IsValueUnspecified(sYear) || Utils.StringIsEmpty(sYear)){
					sYear = "0";
				}
				
				
				String sMonthDay = intent.getStringValueByKey(ikeys[1]);
				
				if(SceneIntent.IsValueUnspecified(sMonthDay) || Utils.StringIsEmpty(sMonthDay)){
					sMonthDay = "0";
				}
				
				boolean isLunar = "chinese".equalsIgnoreCase(intent.getStringValueByKey(ikeys[2])) || DateHelper.isLunarDate(sMonthDay);
				
				// The date is first built from the input calendar; ikeys[3] then only chooses the
				// calendar of the output.
				String date = DateHelper.getSolarDateWithYear(isLunar, sYear, sMonthDay, "yyyy-MM-dd");
				if("chinese".equalsIgnoreCase(intent.getStringValueByKey(ikeys[3]))){
					date = DateHelper.getCalendarDate(date, DateHelper.LUNAR);
				}
				else{
					date = DateHelper.getCalendarDate(date, DateHelper.SOLAR);
				}
				
				putValue(obj, okeys[0], date);
			}
			return;
		}
		
		String value = null;
		
		if(paramType == ParamType.COMBINE){
			value = intent.getStringValueCombine(inputKeys);
		}else if(paramType == ParamType.OPTIMAL){
			value = intent.getStringValueOptimal(inputKeys);
		}
		else{
			value = intent.getStringValueByKey(inputKeys);
		}
		
		
		// Defaults bypass every conversion below, so the default is written exactly as configured.
		if( Utils.StringIsEmpty(value) || SceneIntent.IsValueUnspecified(value) || value.equalsIgnoreCase(this.defaultValue)){
			value = this.defaultValue;
		}else{
			if(paramType == ParamType.SECONDS){
				
				value = TimeHelper.transCnTimeToSeconds(value);
			}
			else if(paramType == ParamType.TIME){
				value = TimeHelper.transCnTimeToTime(value);
			}
			else if(paramType == ParamType.NUMBER){
				value = NumberHelper.transCnNumericToIntString(value, false);
			}else if(paramType == ParamType.DATE_YEAR){
				value = DateHelper.getYearFromString(value);
			}else if(paramType == ParamType.CHANNEL){
				// Removes each occurrence of the word "频道" (channel) and keeps the rest.
				value = value.replace("频道", "");
			}
			else if(paramType == ParamType.PHONE){
				value = NumberHelper.getArabicStringIfNoUnit(value);
			}
			else if(paramType == ParamType.FLOAT){
				value = NumberHelper.getFloatString(value);
			}
		}
		// DEFAULT, STRING, CITY, COMBINE and OPTIMAL values reach here unconverted.
		putValue(obj, outputKeys, value);
	}
	
	
	
}
