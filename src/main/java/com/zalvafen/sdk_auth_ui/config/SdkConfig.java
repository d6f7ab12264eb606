package com.zalvafen.sdk_auth_ui.config;

/**
 * The SDK's settings: the server address and channel that TysxOA.loading is given, the payment
 * account that subscribe is given, and the saved-account preference names.
 */
public final class SdkConfig {
	/** Account and purchase server; requests go to sdkUrl + "/Internet". */
	public static String sdkUrl = "";
	public static String channelId = "";

	/** Payment partner, seller and notify address, written by subscribe, read into order info. */
	public static String partner = "";
	public static String seller = "";
	public static String notifyUrl = "";

	/** Preferences file and key of the remembered account name. */
	public static final String PREFS_NAME = "zalvafen_sdk_auth";
	public static final String KEY_USERNAME = "zalvafen_username";

	private SdkConfig() {
	}
}
