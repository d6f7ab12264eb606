package com.zalvafen.sdk_auth_ui;

/**
 * Receives the modify-password dialog's result, the server's JSON.
 */
public interface OnModifyListener {
	void onModifyPwdClick(String result);
}
