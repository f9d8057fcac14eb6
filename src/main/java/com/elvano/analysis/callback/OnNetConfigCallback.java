/*
 * Receives one value found by DeviceInfo.getNetWorkConfig, or "" when the key is absent.
 */
package com.elvano.analysis.callback;

public interface OnNetConfigCallback {
	void onResult(String result);
}
