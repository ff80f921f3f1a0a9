/*
 * Stand-in for the cloud upload SDK's ResponseInfo (the real SDK would reach public upload
 * servers): only the members that the app calls.
 */
package com.qiniu.android.http;

public final class ResponseInfo {

	public final int statusCode;
	public final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	public boolean isOK() {
		return statusCode == 200 && error == null;
	}
}
