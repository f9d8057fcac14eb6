package com.google.android.gms.ads.identifier;

import android.content.Context;

/**
 * Stand-in for Google's ad id client (test classpath only; an ad service is not rebuilt): answers
 * the all-zero id that a device gives when ad tracking is limited.
 */
public class AdvertisingIdClient {
	public static Info getAdvertisingIdInfo(Context context) {
		return new Info();
	}

	public static class Info {
		public String getId() {
			return "00000000-0000-0000-0000-000000000000";
		}
	}
}
