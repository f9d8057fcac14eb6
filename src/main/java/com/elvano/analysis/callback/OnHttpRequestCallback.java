/*
 * Receives the text of an HTTP request: ReportHandler.httpRequest passes the body, or "" on
 * failure.
 */
package com.elvano.analysis.callback;

public interface OnHttpRequestCallback {
	void onResult(String result);
}
