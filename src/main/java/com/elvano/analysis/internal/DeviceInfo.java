/*
 * Gathers device facts from Tools into JSON strings for reports. toJson holds the basic identity
 * fields. toJson2 adds id, memory, storage, battery and proxy fields to toJson's output.
 * toJsonNetData covers network and country. All three build through json, which merges key-value
 * pairs into a base object.
 */
package com.elvano.analysis.internal;

import android.content.Context;

import com.elvano.analysis.AnalysisLog;
import com.elvano.analysis.callback.OnNetConfigCallback;
import com.elvano.analysis.yzid.YZIDManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息，键名与 reportCustomData 的字段相同
 */
public class DeviceInfo {
	private static final String TAG = DeviceInfo.class.getSimpleName();
	private static final DeviceInfo mInstance = new DeviceInfo();

	public static DeviceInfo getInstance() {
		return mInstance;
	}

	public String toJson(Context context) {
		return json("{}", "deviceid", ToolsShaoSan.getDeviceId(context), "oaid", Tools.getOaid(),
				"brand", Tools.getBrand(), "factory", Tools.getFactory(), "version", Tools.getAndroidVersion(),
				"packagename", Tools.getPackageName(context), "appversion", Tools.getVersionName(context),
				"language", Tools.getLanguage(), "screen", Tools.getResolution(context));
	}

	/**
	 * Starts from toJson's string, so it has every key of that method plus its own. Boolean checks
	 * become "1" or "0".
	 */
	public String toJson2(Context context) {
		return json(toJson(context), "yzid", YZIDManager.getInstance().getYZID(),
				"root", Tools.isRootSystem() ? "1" : "0", "ispush", Tools.isNotificationEnabled(context) ? "1" : "0",
				"maxmen", Tools.getMemTotalSize(context), "ametmen", Tools.getMemAvailableSize(context),
				"maxrom", Tools.getRomTotalSize(context), "amaxtrom", Tools.getRomAvailableSize(context),
				"elect", Tools.getBattery(), "isproxy", Tools.isVpnUsed() ? "1" : "0");
	}

	public String toJsonNetData(Context context) {
		return json("{}", "nettype", Tools.getNetworkType(context), "plmn", Tools.getNetOperator(context),
				"isproxy", Tools.isVpnUsed() ? "1" : "0",
				"countrycode", context.getResources().getConfiguration().locale.getCountry());
	}

	/**
	 * 回调得到 toJsonNetData 中 key 的值，没有时为 ""
	 */
	public void getNetWorkConfig(Context context, String key, OnNetConfigCallback callback) {
		try {
			// optString gives "" for a missing key, such as "unknown" in the test. The callback
			// runs synchronously on the caller's thread.
			callback.onResult(new JSONObject(toJsonNetData(context)).optString(key));
		} catch (JSONException e) {
			callback.onResult("");
		}
	}

	private static String json(String base, String... keyValues) {
		try {
			JSONObject json = new JSONObject(base);
			// keyValues alternates key and value, so its length must be even, or keyValues[i + 1]
			// runs past the end.
			for (int i = 0; i < keyValues.length; i += 2) {
				json.put(keyValues[i], keyValues[i + 1]);
			}
			return json.toString();
		} catch (JSONException e) {
			AnalysisLog.w(TAG, "json " + e);
			return base;
		}
	}
}
