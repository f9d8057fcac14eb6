/*
 * Keeps a per-install random UUID in private preferences and serves it from memory after init.
 */
package com.elvano.analysis.yzid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 通用id：首次生成并保存，之后从私有存储读取
 */
public class YZIDManager {
	private static final YZIDManager mInstance = new YZIDManager();
	/**
	 * This stays "" until init runs.
	 */
	private String yzid = "";

	public static YZIDManager getInstance() {
		return mInstance;
	}

	public synchronized void init(Context context) {
		SharedPreferences sp = context.getSharedPreferences("analysis_yzid", Context.MODE_PRIVATE);
		yzid = sp.getString("yzid", "");
		// A new UUID is made only when the stored value is empty, so repeated init keeps the same
		// 36-character id.
		if (yzid.isEmpty()) {
			yzid = UUID.randomUUID().toString();
			sp.edit().putString("yzid", yzid).apply();
		}
	}

	public synchronized String getYZID() {
		return yzid;
	}
}
