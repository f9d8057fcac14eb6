/*
 * Robolectric tests of AnalysisSDK end to end. setUp points the report meta-data and HTTP proxy at
 * a local StubServer. Events then pass through the store and upload loop, and assertions read the
 * batches the server received. settle advances Robolectric's clock and drains every looper, so
 * timed uploads and timers fire without real waiting.
 */
package com.elvano.analysis;

import static com.elvano.analysis.Example.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.mellerel.forgoogle.PluginBase;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AnalysisSDKTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final AnalysisSDK sdk = AnalysisSDK.getInstance();
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// host writes the meta-data and proxy settings before init, so the report loop finds a
		// URL.
		server = Example.host(context);
		sdk.init(context);
	}

	/** The server's events as "id|label|desc|stack|extra", less the one-off device_info report. */
	private List<String> sent() throws Exception {
		List<String> events = new ArrayList<>();
		// Each entry in received is one upload body. Events of all batches are flattened in
		// arrival order.
		for (String batch : server.received) {
			JSONArray array = new JSONObject(batch).getJSONArray("events");
			for (int i = 0; i < array.length(); i++) {
				JSONObject e = array.getJSONObject(i);
				if (!e.getString("event_id").equals("device_info")) {
					events.add(e.getString("event_id") + "|" + e.getString("event_label") + "|"
							+ e.getString("description") + "|" + e.getString("stack") + "|" + e.getString("extra"));
				}
			}
		}
		return events;
	}

	@Test
	public void eventsAreStoredThenUploadedOnce() throws Exception {
		// An empty label, or an empty id below, is expected to be refused with false.
		assertFalse(sdk.reportEvent("id", "", "desc", "stack", "extra"));
		assertFalse(sdk.reportEvent("", "label", "extra"));
		// The null stack is expected to arrive as an empty field.
		assertTrue(sdk.reportEvent("login", "account", "desc", null, "extra"));
		assertTrue(sdk.reportEvent("shop", "ui", "gems"));
		// setlog is expected to store a GoogleErrorPayLog event labelled ERROR, with the
		// description and detail as desc and stack.
		PluginBase.getInstance().setlog("consume failed", "code 6");
		// The first settle reaches the 30-second upload. The second shows that the next cycle
		// finds nothing left, so exactly one batch arrives.
		settle(30_000);
		settle(30_000);
		assertEquals(1, server.received.size());
		assertEquals(Build.BRAND, new JSONObject(server.received.get(0)).getJSONObject("device").getString("brand"));
		assertEquals("[login|account|desc||extra, shop|ui|||gems, GoogleErrorPayLog|ERROR|consume failed|code 6|]",
				sent().toString());
	}

	@Test
	public void customDataIsOneStandardRecord() throws Exception {
		Map<String, String> map = new HashMap<>();
		map.put("eventname", "levelup");
		map.put("role_id", "9527");
		// Without game_id the first call is expected to store nothing. Only the second call, after
		// game_id is put, yields the one record.
		sdk.reportCustomData(context, "custom", "role", null, null, map);
		map.put("game_id", "1024");
		sdk.reportCustomData(context, "custom", "role", null, null, map);
		settle(30_000);
		assertEquals(1, sent().size());
		String extra = sent().get(0);
		// The extra starts with plat_<game_id>_<eventname>, then a tab, then the pipe-joined
		// fields.
		assertTrue(extra, extra.startsWith("custom|role|||plat_1024_levelup\tlevelup|1024|"));
		// A limit of -1 keeps trailing empty fields, so all 60 are counted.
		String[] fields = extra.split("\t")[1].split("\\|", -1);
		assertEquals(60, fields.length);
		// Spot-checks four of the 60 positions. Index 37 carries role_id 9527.
		assertEquals("0|9527|null|", fields[27] + "|" + fields[37] + "|" + fields[38] + "|" + fields[55]);
	}

	@Test
	public void timerReportsEachIntervalWhileRunning() throws Exception {
		sdk.startTimerReport("online");
		// One event falls due at 60 s. The pause then holds back any more for 120 s.
		settle(60_000);
		sdk.pauseTimerReport();
		settle(120_000);
		sdk.resumeTimerReport();
		// Resume schedules a full 60 s again, giving the second event. After stop nothing more
		// falls due, so exactly two are sent.
		settle(60_000);
		sdk.stopTimerReport();
		settle(120_000);
		// A last 30 s lets the upload loop send whatever is still stored.
		settle(30_000);
		assertEquals("[online|timer|||, online|timer|||]", sent().toString());
	}

	@Test
	public void deviceInfoComesFromTheDevice() throws Exception {
		JSONObject info = new JSONObject(sdk.getDeviceInfo(context));
		assertEquals(Build.BRAND, info.getString("brand"));
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		assertEquals(dm.widthPixels + "x" + dm.heightPixels, info.getString("screen"));
		// The sticky broadcast is expected to reach BatteryReceiver: level 30 of scale 200 gives
		// 30*100/200 = 15.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 200));
		// settle(0) delivers the broadcast before elect is read.
		settle(0);
		JSONObject info2 = new JSONObject(sdk.getDeviceInfo2(context));
		assertEquals("15", info2.getString("elect"));
		// A second init must keep the stored yzid, a 36-character UUID string.
		sdk.init(context);
		assertEquals(36, info2.getString("yzid").length());
		assertEquals(info2.getString("yzid"), new JSONObject(sdk.getDeviceInfo2(context)).getString("yzid"));

		// Robolectric's network has no type name, which a device's always has.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		ReflectionHelpers.setField(cm.getActiveNetworkInfo(), "mTypeName", "MOBILE");
		assertEquals("MOBILE", new JSONObject(sdk.getDeviceInfoForNetwork(context)).getString("nettype"));
		String[] config = new String[2];
		sdk.getNetWorkConfig(context, "nettype", result -> config[0] = result);
		// An unknown key gives "", so the joined result is "MOBILE|".
		sdk.getNetWorkConfig(context, "unknown", result -> config[1] = result);
		assertEquals("MOBILE|", config[0] + "|" + config[1]);

		// Foreign init is expected to fetch the ad id on the report thread, which settle(0) then
		// runs.
		sdk.init(context, true);
		settle(0);
		assertEquals("00000000-0000-0000-0000-000000000000", new JSONObject(sdk.getDeviceInfo(context)).getString("oaid"));
	}

	@Test
	public void httpDnsResolvesThroughBothResolvers() throws Exception {
		// Four lookups: domestic and foreign through the server, then both again after the proxy
		// port points at a closed port.
		String[] answers = new String[4];
		for (int i = 0; i < 4; i++) {
			if (i == 2) {
				// Binding port 0 and closing the socket leaves a port with no listener, so
				// requests through the proxy fail. setUp's host call sets the port back for the
				// next test.
				try (ServerSocket closed = new ServerSocket(0)) {
					System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
					System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
				}
			}
			// Odd i selects the foreign setting, so the two resolvers alternate.
			sdk.init(context, i % 2 == 1);
			final int answer = i;
			sdk.getHttpDNS("localhost", result -> answers[answer] = result);
			settle(0);
		}
		String localhost = "{\"host\":\"localhost\",\"ipv4\":[\"127.0.0.1\"";
		assertTrue(answers[0], answers[0].startsWith(localhost));
		assertTrue(answers[1], answers[1].startsWith(localhost));
		// With the proxy unreachable, the domestic lookup is expected to give an object holding
		// only the host, and the foreign lookup "".
		assertEquals("{\"host\":\"localhost\"}", answers[2]);
		assertEquals("", answers[3]);
	}
}
