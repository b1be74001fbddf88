/*
 * Provides tagged loggers, one cached per tag, behind a global on/off switch and a level
 * threshold. Each print method checks the switch and compares logLevel with its own Android Log
 * level, then prefixes the message with a caller tag built from the current stack trace. The
 * settings are static, so Enable, Disenable and DebugMode affect every logger at once.
 */
package com.synenix.common;

import android.util.Log;

import java.util.Hashtable;

public class LeleLog {
	private static boolean enabled = true;
	/**
	 * A method prints only when logLevel is at or below its level; the default INFO hides verbose
	 * output until DebugMode lowers it to VERBOSE.
	 */
	private static int logLevel = Log.INFO;
	
	private static Hashtable<String, LeleLog> loggers = 
				new Hashtable<String, LeleLog>();
	
	private String tag;
	
	private LeleLog(String tag) {
		this.tag = tag;
	}
	
	public static void Enable() {
		enabled = true;
	}
	
	public static void DebugMode() {
		logLevel = Log.VERBOSE;
	}
	
	public static void Disenable() {
		enabled = false;
	}
	
	/**
	 * After the first creation, the same tag returns the same logger instance.
	 */
	public static LeleLog getLogger(String tag) {
		LeleLog logger = loggers.get(tag);
		
		if (logger == null) {
			logger = new LeleLog(tag);
			loggers.put(tag, logger);
		}

		return logger;
	}
	
	/**
	 * Skips native frames, Thread frames (getStackTrace itself) and frames from this class, so the
	 * first remaining frame is the caller of the print method; the result looks like "tag[
	 * threadName: method ]".
	 */
	private String buildCallerTag(){
		StackTraceElement[] stackList = Thread.currentThread().getStackTrace();
		if (null == stackList){
			return null;
		}
		
		String caller = null;
		for(StackTraceElement ele : stackList){
			if (ele.isNativeMethod()){
				continue;
			}
			
			if (ele.getClassName().equals(Thread.class.getName())){
				continue;
			}
			
			if (ele.getClassName().equals(this.getClass().getName())){
				continue;
			}
			
			caller = tag + "[ " + Thread.currentThread().getName()
					+ ": " + ele.getMethodName() + " ]";
			break;
		}
		
		return caller;
	}
	
	public void printInfo(Object object) {
		if (!enabled || logLevel > Log.INFO) {
			return;
		}
		
		String caller = buildCallerTag();
		if (null != caller){
			Log.i("[LeleSDK]", caller + " - " + object);
		}else{
			Log.i("[LeleSDK]", object.toString());
		}
	}
	
	/**
	 * Shares printInfo's INFO threshold and Log.i output, so it prints at the default level.
	 */
	public void printDebug(Object object) {
		if (!enabled || logLevel > Log.INFO) {
			return;
		}
		
		String caller = buildCallerTag();
		if (null != caller){
			Log.i("[LeleSDK]", caller + " - " + object);
		}else{
			Log.i("[LeleSDK]", object.toString());
		}		
	}
	
	/**
	 * Checks only the enabled switch, so it prints at every level.
	 */
	public void printNecessityLog(Object object) {
		if (!enabled) {
			return;
		}
		
		String caller = buildCallerTag();
		if (null != caller){
			Log.d("[LeleSDK]", caller + " - " + object);
		}else{
			Log.d("[LeleSDK]", object.toString());
		}
	}
	
	public void printVerbose(Object object) {
		if (!enabled || logLevel > Log.VERBOSE) {
			return;
		}
		
		String caller = buildCallerTag();
		if (null != caller){
			Log.v("[LeleSDK]", caller + " - " + object);	
		}else{
			Log.v("[LeleSDK]", object.toString());
		}
	}
	
	public void printWarn(Object object) {
		if (!enabled || logLevel > Log.WARN) {
			return;
		}
		
		String caller = buildCallerTag();
		if (null != caller){
			Log.w("[LeleSDK]", caller + " - " + object);
		}else{
			Log.w("[LeleSDK]", object.toString());
		}
	}
	
	public void printError(Object object) {
		if (!enabled || logLevel > Log.ERROR) {
			return;
		}
		
		String caller = buildCallerTag();
		if (null != caller){
			Log.e("[LeleSDK]", caller + " - " + object);
		}else{
			Log.e("[LeleSDK]", object.toString());
		}
	}
	
	public void printException (Exception e){
		if (!enabled || logLevel > Log.ERROR) {
			return;
		}
		
		Log.e("[LeleSDK]", "error", e);
	}
	
	/**
	 * Needs VERBOSE (DebugMode) to print; funcEnter and funcLeave write through Log.e and print
	 * nothing when no caller frame is found.
	 */
	public void funcEnter() {
		if (!enabled || logLevel > Log.VERBOSE) {
			return;
		}
		
		String caller = buildCallerTag();
		if (null != caller){
			Log.e("[LeleSDK]", caller + " - " + "enter");
		}
	}
	
	public void funcPrint() {
		if (!enabled || logLevel > Log.INFO) {
			return;
		}
		
		String caller = buildCallerTag();
		if (null != caller){
			Log.e("[LeleSDK]", caller);
		}
	}
	
	public void funcLeave() {
		if (!enabled || logLevel > Log.VERBOSE) {
			return;
		}
		
		String caller = buildCallerTag();
		if (null != caller){
			Log.e("[LeleSDK]", caller + " - " + "leave");
		}
	}
	
	/**
	 * Goes through printVerbose, so it is silent until DebugMode is called.
	 */
	public void performancePrint(String info){
		printVerbose("performance--" + info);
	}
}
