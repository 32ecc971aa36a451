/*
 * Thin wrappers over android.util.Log: every call, including printStackTrace, does nothing unless
 * PreferencesConfig.LOG_ENABLE is set, and tag and message pass through unchanged.
 */
package com.garlero.yunhao.utils;

import android.util.Log;

import com.garlero.yunhao.data.PreferencesConfig;

public class Logger {
	public static void v(String tag,String msg){
		if(PreferencesConfig.LOG_ENABLE)
		Log.v(tag, msg);
	}
	
	public static void d(String tag,String msg){
		if(PreferencesConfig.LOG_ENABLE)
		Log.d(tag, msg);
	}
	
	public static void i(String tag,String msg){
		if(PreferencesConfig.LOG_ENABLE)
		Log.i(tag, msg);
	}
	
	public static void w(String tag,String msg){
		if(PreferencesConfig.LOG_ENABLE)
		Log.w(tag, msg);
	}
	
	public static void e(String tag,String msg){
		if(PreferencesConfig.LOG_ENABLE)
		Log.e(tag, msg);
	}
	
	public static void printStackTrace(Exception e){
		if(PreferencesConfig.LOG_ENABLE)
		e.printStackTrace();
	}
}
