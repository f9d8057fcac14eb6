/*
 * Wraps android.util.Log so that info, warn, debug and verbose lines are written only while the
 * shared allowLog flag is true; initAdLog sets it for debuggable apps.
 */
package com.elvano.analysis;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * SDK日志，allowLog 打开时才输出
 */
public class AnalysisLog {
	public static boolean allowLog = false;

	/**
	 * 可调试的应用打开日志
	 */
	public static void initAdLog(Context context) {
		// This only ever switches logging on. A null context or a non-debuggable build leaves
		// allowLog as it was.
		if (context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			allowLog = true;
		}
	}

	public static void i(String tag, String msg) {
		if (allowLog) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (allowLog) {
			Log.w(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (allowLog) {
			Log.d(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (allowLog) {
			Log.v(tag, msg);
		}
	}
}
