package com.ixletra.singlepim;

import android.util.Log;

/**
 * 日志工具，debug打开时才输出
 */
public class LogUtils {

	public static boolean debug = false;

	public static void printWithSystemOut(String msg) {
		if (debug) {
			System.out.println(msg);
		}
	}

	public static void printWithLogCat(String tag, String msg) {
		if (debug) {
			Log.d(tag, String.valueOf(msg));
		}
	}
}
