/*
 * Checked exception that carries an integer status code, which stays -1 unless a constructor sets
 * it; toString appends the code, as in "bad key ( 942 )".
 */
package com.zalvafen.sdk_auth_ui.util;

/**
 * 
 * 异常类
 * 
 */
public final class SdkException extends Exception {
	private int statusCode = -1;

	public SdkException() {
		super();
	}

	public SdkException(int statusCode) {
		super("");
		this.statusCode = statusCode;
	}

	public SdkException(String msg) {
		super(msg);
	}

	public SdkException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;

	}

	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public String toString() {
		return super.getMessage() + " ( " + statusCode + " )";
	}

}
