package com.zalvafen.sdk_auth_ui;

/**
 * Receives the login dialog's result, the server's JSON.
 */
public interface OnLoginListener {
	void OnLoginClick(String result);
}
