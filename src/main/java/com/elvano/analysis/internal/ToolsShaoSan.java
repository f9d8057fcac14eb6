/*
 * Supplies the deviceid field of DeviceInfo.toJson from the system's secure settings.
 */
package com.elvano.analysis.internal;

import android.content.Context;
import android.provider.Settings;

public class ToolsShaoSan {
	/**
	 * ANDROID_ID，没有时为 ""
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
}
