/*
 * Receives the text result of an HTTP DNS lookup as a single string.
 */
package com.elvano.analysis.callback;

public interface OnHttpDnsCallback {
	void onResult(String result);
}
