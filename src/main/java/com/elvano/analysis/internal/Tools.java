/*
 * Reads device, network, memory, storage and identity values for DeviceInfo, returning most of
 * them as strings. Most values are read fresh from Build, system services or the file system on
 * each call. battery and oaid are cached in volatile fields that BatteryReceiver and initOaid's
 * posted task write, and both stay "" until written.
 */
package com.elvano.analysis.internal;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.elvano.analysis.AnalysisLog;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * 设备信息采集
 */
public class Tools {
	private static final String TAG = Tools.class.getSimpleName();
	/**
	 * Written on the report thread by initOaid and read from callers' threads, hence volatile.
	 */
	private static volatile String oaid = "";
	/**
	 * Package-private so BatteryReceiver can set it. It holds a percentage as text.
	 */
	static volatile String battery = "";

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getFactory() {
		return Build.MANUFACTURER;
	}

	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	public static boolean isRootSystem() {
		// Checks only for an su file in these three directories.
		for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/"}) {
			if (new File(dir + "su").exists()) {
				return true;
			}
		}
		return false;
	}

	public static String getNetworkType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network this gives "" rather than null.
		return info == null ? "" : info.getTypeName();
	}

	public static String getNetOperator(Context context) {
		// Gives the numeric MCC+MNC of the registered network, which is empty when unknown.
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getVersionName(Context context) {
		try {
			// versionName is null when the manifest sets none, so it is mapped to "".
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getPhoneNumber(Context context) {
		try {
			// Reading the line number needs phone permission. Without it the SecurityException
			// yields "".
			String number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
			return number == null ? "" : number;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Pixel size from the current display metrics, for example 1080x2340.
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	public static boolean isNotificationEnabled(Context context) {
		return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
	}

	public static String getMemTotalSize(Context context) {
		// Bytes as a decimal string. Each call queries ActivityManager again through memoryInfo.
		return String.valueOf(memoryInfo(context).totalMem);
	}

	public static String getMemAvailableSize(Context context) {
		return String.valueOf(memoryInfo(context).availMem);
	}

	private static ActivityManager.MemoryInfo memoryInfo(Context context) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return info;
	}

	public static String getRomTotalSize(Context context) {
		// Measures the data partition, given as bytes in decimal text.
		return String.valueOf(new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes());
	}

	public static String getRomAvailableSize(Context context) {
		return String.valueOf(new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes());
	}

	public static String getBattery() {
		return battery;
	}

	public static boolean isVpnUsed() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				// Any interface that is up and named tun* or ppp* counts as a VPN. An error while
				// listing counts as none.
				if (ni.isUp() && (ni.getName().startsWith("tun") || ni.getName().startsWith("ppp"))) {
					return true;
				}
			}
		} catch (Exception e) {
			AnalysisLog.w(TAG, "isVpnUsed " + e);
		}
		return false;
	}

	/**
	 * 海外时在上报线程读取 Google 广告id（可选依赖）
	 */
	public static void initOaid(final Context context, boolean isForeign) {
		// Domestic mode never fetches an id, so oaid stays "".
		if (!isForeign) {
			return;
		}
		// The lookup runs on the report thread instead of the caller's thread.
		ReportHandler.getInstance().post(() -> {
			try {
				// Reflection keeps the ad id library optional. When the class is absent, the catch
				// logs and oaid keeps its value.
				Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
				Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
				String id = (String) info.getClass().getMethod("getId").invoke(info);
				oaid = id == null ? "" : id;
			} catch (Exception e) {
				AnalysisLog.w(TAG, "no advertising id: " + e);
			}
		});
	}

	public static String getOaid() {
		return oaid;
	}
}
