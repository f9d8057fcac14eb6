/*
 * Gathers app events and device details into InternalInfo records and offers device-info and
 * host-lookup helpers, all through one shared instance. init should run first. It stores the
 * overseas flag and passes it to DataHandler, ReportHandler and Tools.initOaid, then starts the id
 * helpers and a battery receiver. The reportEvent overloads and reportCustomData check their
 * input, fill an InternalInfo and hand it to DataHandler.save. getHttpDNS chooses its resolver URL
 * by the same flag, sends the request through ReportHandler and turns the reply into
 * host/ipv4/ipv6 JSON text for the callback.
 */
package com.elvano.analysis;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.elvano.analysis.callback.OnHttpDnsCallback;
import com.elvano.analysis.callback.OnHttpRequestCallback;
import com.elvano.analysis.callback.OnNetConfigCallback;
import com.elvano.analysis.internal.BatteryReceiver;
import com.elvano.analysis.internal.DataHandler;
import com.elvano.analysis.internal.DeviceInfo;
import com.elvano.analysis.internal.InternalInfo;
import com.elvano.analysis.internal.ReportHandler;
import com.elvano.analysis.internal.Tools;
import com.elvano.analysis.internal.ToolsShaoSan;
import com.elvano.analysis.yzid.YZIDDeviceInfoReportHelper;
import com.elvano.analysis.yzid.YZIDManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 日志分析SDK
 */
public class AnalysisSDK {
	private final String TAG = AnalysisSDK.class.getSimpleName();
	/**
	 * getHttpDNS reads this to choose both the URL and how the reply is parsed. It starts as true,
	 * so the overseas branch applies until init runs, and init(Context) then sets it to false.
	 */
	public boolean isForeign = true;

	/**
	 * 获取实例
	 */
	public static AnalysisSDK getInstance() {
		// The JVM creates the instance when InstanceImpl is first loaded, so every caller gets the
		// same object without any locking here.
		return InstanceImpl.mInstance;
	}

	/**
	 * 默认非海外
	 */
	public void init(Context context) {
		// Passes false, so a plain init call selects the non-overseas setup and resolver.
		init(context, false);
	}

	/**
	 * 指定是否海外
	 */
	public void init(Context context, boolean isForeign) {
		//初始化日志
		AnalysisLog.initAdLog(context);

		// Logging is set up before the null checks, so the warnings below can be written even when
		// init then gives up.
		AnalysisLog.i(TAG, "init");
		if (context == null) {
			AnalysisLog.w(TAG, "init context is null, failed");
			return;
		}
		// Only the application context is passed on, so the receiver and helpers below are not
		// bound to the caller's Activity.
		context = context.getApplicationContext();
		if (context == null) {
			AnalysisLog.w(TAG, "init ApplicationContext is null, failed");
			return;
		}
		// getHttpDNS reads the flag stored here, and the handlers below receive the same value as
		// an argument.
		this.isForeign = isForeign;
		AnalysisLog.d("result","初始化数据存储");
		DataHandler.getInstance().init(context, isForeign);
		AnalysisLog.d("result","初始化数据上报");
		ReportHandler.getInstance().start(context, isForeign);

		//初始化可选广告id
		Tools.initOaid(context, isForeign);
		// Each init call registers another BatteryReceiver instance.
		AnalysisLog.d("result","动态注册电量广播");
		//动态注册广播
		context.registerReceiver(new BatteryReceiver(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));


		AnalysisLog.d("result","*********************************");
		AnalysisLog.d("result","*         " + getVersion() + "        *");
		AnalysisLog.d("result","*********************************");

		//初始化通用id
		YZIDManager.getInstance().init(context);

		YZIDDeviceInfoReportHelper.getInstance().start(context);
	}

	/**
	 * The four timer methods keep no state in this class and only forward to ReportHandler, with
	 * resume mapped to reStartTimeReport.
	 */
	public void startTimerReport(String eventName) {
		ReportHandler.getInstance().startTimeReport(eventName);
	}

	public void stopTimerReport() {
		ReportHandler.getInstance().stopTimer();
	}

	public void pauseTimerReport() {
		ReportHandler.getInstance().pauseTimer();
	}

	public void resumeTimerReport() {
		ReportHandler.getInstance().reStartTimeReport();
	}

	/**
	 * 上报吐错
	 */
	public boolean reportEvent(String eventId, String eventLabel, String desc, String stack, String extra) {
		// Returns false without saving when eventLabel or eventId is null or empty, with the label
		// checked first. A null desc, stack or extra becomes an empty string. True only means the
		// record reached DataHandler.save.
		AnalysisLog.i(TAG, "reportEvent");
		AnalysisLog.v(TAG, "eventLabel" + "=" + eventLabel + "\neventId" + "="
				+ eventId + "\ndesc" + "=" + desc + "\nstack" + "=" + stack
				+ "\nextend" + "=" + extra);
		if (TextUtils.isEmpty(eventLabel)) {
			AnalysisLog.w(TAG, "eventLabel is empty, report failed");
			return false;
		}
		if (TextUtils.isEmpty(eventId)) {
			AnalysisLog.w(TAG, "eventId is empty, report failed");
			return false;
		}
		if (desc == null) {
			desc = "";
		}
		if (stack == null) {
			stack = "";
		}
		if (extra == null) {
			extra = "";
		}
		InternalInfo info = new InternalInfo();
		info.setEventLabel(eventLabel);
		info.setEventId(eventId);
		info.setDescription(desc);
		info.setStack(stack);
		info.setExtra(extra);
		DataHandler.getInstance().save(info);
		return true;
	}

	/**
	 * 上报数据，存到extra字段
	 */
	public boolean reportEvent(String eventId, String eventLabel, String extend) {
		// Same checks as the five-argument form, except that extend is normalized before eventId
		// is checked and description and stack are always stored as empty strings.
		AnalysisLog.i(TAG, "reportEvent");
		AnalysisLog.v(TAG, "eventLabel" + "=" + eventLabel + "\neventId" + "="
				+ eventId + "\nextend" + "=" + extend);
		if (TextUtils.isEmpty(eventLabel)) {
			AnalysisLog.w(TAG, "eventLabel is empty, report failed");
			return false;
		}
		if (extend == null) {
			extend = "";
		}
		if (TextUtils.isEmpty(eventId)) {
			AnalysisLog.w(TAG, "eventId is empty, report failed");
			return false;
		}
		InternalInfo info = new InternalInfo();
		info.setEventLabel(eventLabel);
		info.setEventId(eventId);
		info.setExtra(extend);
		info.setDescription("");
		info.setStack("");
		DataHandler.getInstance().save(info);
		return true;
	}

	/**
	 * 标准埋点
	 */
	public void reportCustomData(Context context, String eventId, String eventLabel, String desc, String stack, Map<String, String> map) {
		// Returns nothing, so callers cannot tell whether a record was saved. It stops when the
		// label or id is empty, when the map is null, or when the map has no game_id or eventname.
		AnalysisLog.i(TAG, "reportCustomData");
		AnalysisLog.v(TAG, "eventLabel" + "=" + eventLabel + "\neventId" + "="
				+ eventId + "\ndesc" + "=" + desc + "\nstack" + "=" + stack);

		if (TextUtils.isEmpty(eventLabel)) {
			AnalysisLog.w(TAG, "eventLabel is empty, report failed");
			return;
		}
		if (TextUtils.isEmpty(eventId)) {
			AnalysisLog.w(TAG, "eventId is empty, report failed");
			return;
		}
		if (desc == null) {
			desc = "";
		}
		if (stack == null) {
			stack = "";
		}
		if (map == null) {
			AnalysisLog.w(TAG, "extra is null, report failed");
			return;
		}


		String game_id = map.get("game_id");
		if (TextUtils.isEmpty(game_id)) {
			AnalysisLog.w(TAG, "gameId is null, report failed");
			return;
		}

		String event_name = map.get("eventname");
		if (TextUtils.isEmpty(event_name)) {
			AnalysisLog.w(TAG, "eventName is null, report failed");
			return;
		}

		// Two timestamps are taken. event_time is local wall-clock text in the default zone, and
		// eventtime is whole epoch seconds: for example, 1234567 ms gives "1234".
		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String event_time = formatter.format(date);
		String eventtime = String.valueOf(System.currentTimeMillis() / 1000);
		// The daylight argument is false, so this is always the short standard-time name of the
		// default zone.
		String timezone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
		String deviceid = ToolsShaoSan.getDeviceId(context);
		String factory = Tools.getBrand();
		// Each boolean reading, here and below, is stored as the string "1" or "0" so it fits the
		// text record.
		String root = Tools.isRootSystem() ? "1" : "0";
		String nettype = Tools.getNetworkType(context);
		String plmn = Tools.getNetOperator(context);
		String version = Tools.getAndroidVersion();


		String packagename = Tools.getPackageName(context);
		String appversion = Tools.getVersionName(context);
		String brand = Tools.getBrand();
		String factory2 = Tools.getFactory();
		String language = Tools.getLanguage();
		String phoneno = Tools.getPhoneNumber(context);
		String screen = Tools.getResolution(context);
		String ispush = Tools.isNotificationEnabled(context) ? "1" : "0";
		String maxmen = Tools.getMemTotalSize(context);
		String ametmen = Tools.getMemAvailableSize(context);
		String maxrom = Tools.getRomTotalSize(context);
		String amaxtrom = Tools.getRomAvailableSize(context);
		String elect = Tools.getBattery();
		String isproxy = Tools.isVpnUsed() ? "1" : "0";
		// The client IP comes from the caller's map rather than from the device, and it is left
		// empty when absent.
		String clientip = map.get("client_ip");
		if (TextUtils.isEmpty(clientip)) {
			clientip = "";
		}
		// The country comes from the resources' configuration locale.
		String countrycode = context.getResources().getConfiguration().locale.getCountry();


		//这里采集成标准格式
		String extra = String.format("plat_%s_%s\t%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s"

				, game_id, event_name


				//第2部分
				, event_name, game_id, event_time, eventtime, timezone, deviceid, factory, root, nettype, plmn, version

				//第2.1部分
				, packagename, appversion, brand, factory2, phoneno, screen, ispush, maxmen, ametmen
				, maxrom, amaxtrom, elect, isproxy
				, clientip, countrycode, language

				, TextUtils.isEmpty(map.get("channel_id")) ? "0" : map.get("channel_id")

				, appversion, packagename


				//第3部分
				, map.get("opid"), map.get("opgameid"), map.get("server_id"), map.get("server_type"), map.get("account"), map.get("account_register_time")
				, map.get("account_first_ingame_time"), map.get("role_id"), map.get("role_name"), map.get("level"), map.get("vip_level"), map.get("role_register_time")
				, map.get("role_power"), map.get("role_union_id"), map.get("role_paid"), map.get("role_type")
				//第3.1部分
				, map.get("ad_user"), map.get("extra_event_id"), map.get("loading_step"), map.get("is_key_loading_step"), map.get("extra_1"), map.get("extra_2"), map.get("extra_3")
				, map.get("extra_4"), map.get("extra_5")
				, map.get("extra_6") == null ? "" : map.get("extra_6")
				, map.get("extra_7") == null ? "" : map.get("extra_7")
				, map.get("extra_8") == null ? "" : map.get("extra_8")
				, map.get("extra_9") == null ? "" : map.get("extra_9")
				, map.get("extra_10") == null ? "" : map.get("extra_10")

		);
		// The extra built above is "plat_<game_id>_<eventname>", then a tab, then the values
		// joined by | in argument order. For example, game_id 101 and eventname login give
		// "plat_101_login\tlogin|101|...". String.format writes any missing key before extra_6 as
		// the text null. extra_6 to extra_10 become empty, and an empty channel_id becomes 0.
		InternalInfo info = new InternalInfo();
		info.setEventLabel(eventLabel);
		info.setEventId(eventId);
		info.setDescription(desc);
		info.setStack(stack);
		info.setExtra(extra);
		DataHandler.getInstance().save(info);
	}

	/**
	 * 统计用设备信息
	 */
	public String getDeviceInfo(Context context) {
		// The device-info getters only return the JSON text produced by the DeviceInfo singleton.
		return DeviceInfo.getInstance().toJson(context);
	}

	public String getDeviceInfo2(Context context) {
		return DeviceInfo.getInstance().toJson2(context);
	}

	/**
	 * 设备信息
	 */
	public String getDeviceInfoForNetwork(Context context) {
		return DeviceInfo.getInstance().toJsonNetData(context);
	}

	/**
	 * 网络配置指标信息
	 */
	public void getNetWorkConfig(Context context, String key, OnNetConfigCallback onNetConfigCallback) {
		DeviceInfo.getInstance().getNetWorkConfig(context, key, onNetConfigCallback);
	}

	/**
	 * Takes no interval and changes nothing; it only logs and returns true.
	 */
	public boolean setLogSendInterval() {
		AnalysisLog.i(TAG, "setLogSendInterval");
		return true;
	}

	public boolean setLogEnabled(boolean allow) {
		AnalysisLog.i(TAG, "setLogEnabled");
		// Sets a static field on AnalysisLog, so it affects all logging through that class.
		AnalysisLog.allowLog = allow;
		return true;
	}

	/**
	 * The init banner prints the same string.
	 */
	public String getVersion() {
		return "2.1.9";
	}

	/**
	 * 获取host对应的ip列表
	 *
	 * @param host     原始host
	 * @param callback 回调
	 */
	public void getHttpDNS(String host, OnHttpDnsCallback callback) {
		// The host is appended to the URL without encoding. The reply is parsed as JSON for the
		// overseas URL and as semicolon-separated text otherwise.
		AnalysisLog.i(TAG, "getHttpDNS " + " host:" + host);
		final String url;
		if (getInstance().isForeign) {
			url = "https://8.8.8.8/resolve?name=" + host + "&type=A";
		} else {
			url = "http://119.29.29.29/d?dn=" + host;
		}
		ReportHandler.getInstance().httpRequest(url, new OnHttpRequestCallback() {
			@Override
			public void onResult(String result) {
				AnalysisLog.i(TAG, "getHttpDNS " + " onResult:" + result);
				try {
					// Each successful parse produces {"host":...,"ipv4":[...],"ipv6":[]}, except
					// an empty plain-text reply, which produces only the host key. ipv6 is always
					// an empty array.
					JSONObject resultDns = new JSONObject();
					resultDns.put("host", host);
					if (getInstance().isForeign) {
						JSONArray v4ips = new JSONArray();
						JSONObject response = new JSONObject(result);
						// If Answer is missing, optJSONArray returns null, the length() call
						// throws, and the catch below reports an empty string.
						JSONArray answer = response.optJSONArray("Answer");
						for (int i = 0; i < answer.length(); i++) {
							JSONObject o = answer.optJSONObject(i);
							// Only entries with type 1 are kept, and their data text is collected
							// as the address.
							if (o.optInt("type") == 1) {
								//v4地址
								String newHost = o.optString("data");
								AnalysisLog.i(TAG, "getHttpDNS " + " new host:" + newHost);
								v4ips.put(newHost);
							}
						}
						resultDns.put("ipv4", v4ips);
						resultDns.put("ipv6", new JSONArray());
						callback.onResult(resultDns.toString());
					} else {
						if (result.isEmpty()) {
							callback.onResult(resultDns.toString());
							return;
						}
						JSONArray v4ips = new JSONArray();
						// A reply of "a;b" yields ipv4 ["a","b"]. A trailing semicolon adds no
						// empty item, because split drops trailing empty strings.
						String[] ips = result.split(";");
						for (String ip : ips) {
							v4ips.put(ip);
						}
						resultDns.put("ipv4", v4ips);
						resultDns.put("ipv6", new JSONArray());
						callback.onResult(resultDns.toString());
					}
				} catch (Throwable e) {
					// Any failure, including a null or malformed reply, ends in
					// callback.onResult(""), so an empty string means no result.
					AnalysisLog.i(TAG, "getHttpDNS " + " error");
					e.printStackTrace();
					callback.onResult("");
				}
			}
		});
	}

	/**
	 * 单例实现类. The instance is created once, when InstanceImpl is first loaded by the
	 * getInstance call.
	 */
	private static class InstanceImpl {
		private static final AnalysisSDK mInstance = new AnalysisSDK();
	}

	/**
	 * Private, so getInstance is the only way to get the SDK object.
	 */
	private AnalysisSDK() {
	}
}
