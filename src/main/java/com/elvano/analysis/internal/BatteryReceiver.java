/*
 * Turns a battery broadcast into a whole percentage and keeps it in Tools.battery, which
 * Tools.getBattery returns.
 */
package com.elvano.analysis.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * 记下电量百分比
 */
public class BatteryReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Broadcasts lacking either extra are ignored. For example, level 30 of scale 200 gives
		// 30*100/200 = 15.
		if (level >= 0 && scale > 0) {
			Tools.battery = String.valueOf(level * 100 / scale);
		}
	}
}
