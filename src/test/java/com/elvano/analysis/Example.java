/*
 * Shows the host game's calls against the SDK and PluginBase, printing results instead of
 * asserting them, and provides host and settle to the other tests. host binds a StubServer on a
 * free port, writes both report URLs into the app's meta-data, and routes http and https through
 * it as the proxy. settle drives Robolectric's clock so that posted work runs.
 */
package com.elvano.analysis;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.mellerel.forgoogle.PluginBase;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import stub.StubServer;

/**
 * The host game's part: mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	/**
	 * Starts the stand-in server and points the report meta-data and the proxy settings at it.
	 */
	static StubServer host(Context context) throws Exception {
		// Port 0 lets the system pick a free port, which port() reads back.
		StubServer server = new StubServer(0);
		String port = String.valueOf(server.port());
		Bundle meta = new Bundle();
		meta.putString("analysis_report_url", "http://127.0.0.1:" + port + "/report");
		meta.putString("analysis_report_url_foreign", "http://127.0.0.1:" + port + "/foreign");
		// This edits the package info Robolectric serves, so getApplicationInfo with GET_META_DATA
		// sees these URLs.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = meta;
		// Proxying both schemes sends even absolute outside URLs to the local server.
		for (String scheme : new String[]{"http", "https"}) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", port);
		}
		return server;
	}

	/**
	 * Runs what is due, then what falls due in the next ms of Robolectric's clock.
	 */
	static void settle(long ms) {
		// The 0 step runs work already due, including tasks that work posts. The ms step then
		// moves the clock and runs what falls due by then.
		for (long step : new long[]{0, ms}) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(step));
			// Every looper is idled, the report thread's included, so background posts finish
			// before settle returns.
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				shadowOf(looper).idle();
			}
		}
	}

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		host(context);
		AnalysisSDK sdk = AnalysisSDK.getInstance();
		sdk.init(context);
		System.out.println("reportEvent " + sdk.reportEvent("login", "account", "first login", "", "{\"level\":1}")
				+ " " + sdk.reportEvent("shop_open", "ui", "{\"tab\":\"gems\"}"));
		Map<String, String> map = new HashMap<>();
		map.put("game_id", "1024");
		map.put("eventname", "levelup");
		sdk.reportCustomData(context, "levelup", "role", "", "", map);
		sdk.startTimerReport("online");
		// 60 s gives one timer event and two upload cycles.
		settle(60_000);
		sdk.stopTimerReport();
		settle(30_000);
		System.out.println("getDeviceInfo " + sdk.getDeviceInfo(context) + "\ngetDeviceInfo2 " + sdk.getDeviceInfo2(context)
				+ "\ngetDeviceInfoForNetwork " + sdk.getDeviceInfoForNetwork(context));
		sdk.getNetWorkConfig(context, "countrycode", result -> System.out.println("getNetWorkConfig " + result));
		sdk.getHttpDNS("localhost", result -> System.out.println("getHttpDNS domestic " + result));
		settle(0);
		sdk.init(context, true);
		sdk.getHttpDNS("localhost", result -> System.out.println("getHttpDNS foreign " + result));
		PluginBase pay = PluginBase.getInstance();
		System.out.println("setParam " + pay.setParam("{\"orderId\":\"GPA.3345\"}", "c2lnbmF0dXJl", "u1", "s1", "c1",
				"4.99", "d1", "9527", "gems", "o1", "0", "conf1", "sdk1", "gems_500", "t1"));
		pay.setlog("consume failed", "response code 6");
		System.out.println("getSpString opid " + PluginBase.getSpString(context, "opid"));
		// A last 30 s lets the upload loop send the events stored since.
		settle(30_000);
	}
}
