package com.synenix.utils.order;

public enum ParamType {
	
	DEFAULT,
	SECONDS,   		/** 秒数 **/
	NUMBER,    		/** 数字 **/
	PHONE,			/** 电话号码 **/
	FLOAT,			/** 小数 **/
	STRING,    		/** 字符串 **/
	DATE,	   		/** 日期YYYY-MM-DD **/
	CALENDAR,  		/** 日历 **/
	DATE_YEAR, 		/** 日期，只获取年 **/
	TIME,			/** XX小时XX分钟变成XX:XX格式 **/
	CITY,		    /** 城市 **/
	CHANNEL,        /** 频道 **/
	COMBINE,		/** 多个参数组合在一起，以空格分隔 **/
	OPTIMAL,		/** 组合在一起的参数在，返回第一个有效的值 **/
	;

	/**
	 * Case-insensitive match on the constant name. An unknown or null name yields DEFAULT, which
	 * ParamConvert writes unconverted.
	 */
	public static ParamType getParamTypeByString(String type){
		for(ParamType pt : ParamType.values()){
			if(pt.toString().equalsIgnoreCase(type)){
				return pt;
			}
		}
		return DEFAULT;
	}


	
}
