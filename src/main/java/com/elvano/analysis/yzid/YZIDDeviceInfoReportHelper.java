/*
 * Sends the full toJson2 device info as one device_info event per process.
 */
package com.elvano.analysis.yzid;

import android.content.Context;

import com.elvano.analysis.AnalysisSDK;
import com.elvano.analysis.internal.DeviceInfo;

/**
 * 上报一次设备信息
 */
public class YZIDDeviceInfoReportHelper {
	private static final YZIDDeviceInfoReportHelper mInstance = new YZIDDeviceInfoReportHelper();
	private boolean reported;

	public static YZIDDeviceInfoReportHelper getInstance() {
		return mInstance;
	}

	public synchronized void start(Context context) {
		if (!reported) {
			// reported takes reportEvent's result, so a refused report is tried again on the next
			// start and a successful one is never repeated.
			reported = AnalysisSDK.getInstance().reportEvent("device_info", "yzid", DeviceInfo.getInstance().toJson2(context));
		}
	}
}
