/*
 * Runs all network work and timers on one background HandlerThread. start reads the report URL
 * from the app's meta-data and begins a 30-second loop. In that loop, upload sends up to 50 stored
 * events with the device info and deletes them after an HTTP 200. The timer methods repeat a named
 * event every 60 seconds, and httpRequest performs a GET. Every change to context, reportUrl or
 * timerName is posted to that thread, so those fields are only touched there.
 */
package com.elvano.analysis.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.elvano.analysis.AnalysisLog;
import com.elvano.analysis.AnalysisSDK;
import com.elvano.analysis.callback.OnHttpRequestCallback;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上报线程：定时上报存储的记录、定时事件和 http 请求
 */
public class ReportHandler {
	private static final String TAG = ReportHandler.class.getSimpleName();
	private static final long REPORT_INTERVAL = 30 * 1000;
	private static final long TIMER_INTERVAL = 60 * 1000;
	private static final ReportHandler mInstance = new ReportHandler();
	private Handler handler;
	private Context context;
	private String reportUrl;
	private String timerName;

	/**
	 * Reposts itself after each run, so one postDelayed keeps uploading every 30 seconds until
	 * removeCallbacks.
	 */
	private final Runnable report = () -> {
		upload();
		handler.postDelayed(this.report, REPORT_INTERVAL);
	};
	/**
	 * Reports timerName with label "timer" and reschedules itself, giving one event per 60 seconds
	 * while scheduled.
	 */
	private final Runnable timer = () -> {
		AnalysisSDK.getInstance().reportEvent(timerName, "timer", "");
		handler.postDelayed(this.timer, TIMER_INTERVAL);
	};

	public static ReportHandler getInstance() {
		return mInstance;
	}

	private ReportHandler() {
		// The thread starts in the constructor, so the handler exists from the first getInstance.
		HandlerThread thread = new HandlerThread("analysis-report");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	/**
	 * 上报地址取自应用的 meta-data
	 */
	public void start(final Context context, final boolean isForeign) {
		post(() -> {
			this.context = context;
			// Removing first stops a repeated start from running two upload loops.
			handler.removeCallbacks(report);
			try {
				// metaData is null when the app declares none, so the resulting
				// NullPointerException lands in the catch just like a missing package.
				reportUrl = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
						.metaData.getString(isForeign ? "analysis_report_url_foreign" : "analysis_report_url");
			} catch (Exception e) {
				reportUrl = null;
			}
			// Without a URL no loop is scheduled, and any loop from an earlier start has already
			// been removed.
			if (TextUtils.isEmpty(reportUrl)) {
				AnalysisLog.w(TAG, "no analysis_report_url meta-data, no upload");
				return;
			}
			handler.postDelayed(report, REPORT_INTERVAL);
		});
	}

	private void upload() {
		try {
			// At most 50 of the oldest events go per cycle. For example, 120 stored events take
			// three cycles.
			JSONArray events = DataHandler.getInstance().read(50);
			if (events.length() == 0) {
				return;
			}
			JSONObject body = new JSONObject();
			body.put("device", new JSONObject(DeviceInfo.getInstance().toJson(context)));
			body.put("events", events);
			HttpURLConnection conn = (HttpURLConnection) new URL(reportUrl).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			// Only a 200 removes the batch. Any other code or exception keeps the rows for the
			// next cycle, so a batch is resent if the reply is lost.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// The last row carries the highest id read, so this removes exactly the batch just
				// sent.
				DataHandler.getInstance().delete(events.getJSONObject(events.length() - 1).getLong("id"));
			}
			conn.disconnect();
		} catch (Exception e) {
			AnalysisLog.w(TAG, "upload failed: " + e);
		}
	}

	/**
	 * GET 请求，回调得到响应内容，出错时为 ""
	 */
	public void httpRequest(final String url, final OnHttpRequestCallback callback) {
		post(() -> {
			String result = "";
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// The \A delimiter matches only at the start of input, so next() returns the
					// whole body at once.
					Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
					result = scanner.hasNext() ? scanner.next() : "";
				}
				conn.disconnect();
			} catch (Exception e) {
				AnalysisLog.w(TAG, "httpRequest failed: " + e);
			}
			// Called on the report thread in every case, with "" after any error or non-200 reply.
			callback.onResult(result);
		});
	}

	public void startTimeReport(final String eventName) {
		post(() -> {
			timerName = eventName;
			scheduleTimer();
		});
	}

	/**
	 * Reuses the saved timerName, so after pauseTimer the next event comes a full 60 seconds after
	 * this call.
	 */
	public void reStartTimeReport() {
		post(this::scheduleTimer);
	}

	public void pauseTimer() {
		post(() -> handler.removeCallbacks(timer));
	}

	public void stopTimer() {
		post(() -> {
			// With the name cleared, scheduleTimer only removes the pending event.
			timerName = null;
			scheduleTimer();
		});
	}

	private void scheduleTimer() {
		// Removing before posting keeps at most one timer pending, however often start or resume
		// is called.
		handler.removeCallbacks(timer);
		if (timerName != null) {
			handler.postDelayed(timer, TIMER_INTERVAL);
		}
	}

	/**
	 * Package-private so Tools can queue its ad-id lookup on this same thread.
	 */
	void post(Runnable task) {
		handler.post(task);
	}
}
