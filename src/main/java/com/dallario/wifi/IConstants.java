/*
 * Shared constants for the Wi-Fi package, which inherits IStateConstant. They cover daemon wait
 * intervals in milliseconds, the target SSID, the log tag, the preference store name, storage keys
 * and business type codes. HandsetUtil implements this interface to use them unqualified.
 */
package com.dallario.wifi;

public interface IConstants extends IStateConstant {
	int MIN_WIFI_RSSI = -85;
	/**
	 * The busy interval of 5000 ms polls twelve times as often as the lazy 60000 ms interval.
	 */
	int DAEMON_WAITING_INTERVAL_BUSY_SCAN = 5000;
	int DAEMON_WAITING_INTERVAL_LAZY_SCAN = 60 * 1000; //60 second
	/**
	 * 1000 * 60 * 60 * 2 is 7,200,000 ms, well within int range.
	 */
	int DAEMON_WAITING_INTERVAL_BACKGROUND = 1000 * 60 * 60 * 2; //2小时
	int DAEMON_WAITING_INTERVAL_NETWORK_TIMEOUT = 15 * 1000; //15 SECOND
	String CHINANET_WIFI_SSID = "ChinaNet";
	String VERSION_CODE = "1.2.6";
	String LOG_TAG = "DKF";
	/**
	 * Each KEY_STORE_* string below is prefixed with the package name, which keeps the keys
	 * distinct from one another.
	 */
	String PREFERENCE_STORE_NAME = "chinanet_wifi";
	String KEY_STORE_REDIRECT_NAME_SERVER = "com.dallario.wifi.redirect_name_server";
	String KEY_STORE_PHONE_NUMBER = "com.dallario.wifi.phone_number";
	String KEY_STORE_CARD_CODE= "com.dallario.wifi.card_code";
	
	String KEY_STORE_SMS_VALIDATION_FLAG = "com.dallario.wifi.sms_validation_flag";
	
	String KEY_STORE_CLIENT_SECRET  = "com.dallario.wifi.clientSecret";
	String KEY_STORE_TERM_CODE  = "com.dallario.wifi.terminal_code";
	String KEY_STORE_PING_SERVER  = "com.dallario.wifi.ping_server";
	String KEY_STORE_PING_WHITE_NAME_SERVER = "com.dallario.wifi.ping_white_name_server";
	String KEY_STORE_ACTIVATE_SERVER = "com.dallario.wifi.activate_server";
	String KEY_STORE_ACTIVATE_SERVER_WHITE = "com.dallario.wifi.activate_server_white";
	
	String KEY_STORE_HEARTBEAT_SERVER = "com.dallario.wifi.heartbeat_server";
	
	
	String KEY_STORE_AD_SERVER = "com.dallario.wifi.ad_server";
	String KEY_STORE_PORTAL_SERVER = "com.dallario.wifi.portal_server";
	String KEY_STORE_HEART_BEATF = "com.dallario.wifi.heart_beatF";
	String KEY_STORE_CARD_MANAGER_SERVER = "com.dallario.wifi.card_manager_server";
	String KEY_STORE_CARD_MANAGER_SERVER_WHITE = "com.dallario.wifi.card_manager_server_white";
	String KEY_STORE_ACCOUNT_CARD_ACCOUNTVALIDTIME = "com.dallario.wifi.account_card_accountValidTime";
	String KEY_STORE_ACCOUNT_CARD_LOGINPASTTIME = "com.dallario.wifi.account_card_loginPastTime";
	
	String KEY_STORE_ACCOUNT_CARD_CODE = "com.dallario.wifi.account_card_code";
	String KEY_STORE_ACCOUNT_CARD_TYPE = "com.dallario.wifi.account_card_type";
	String KEY_STORE_ACCOUNT_CARD_PWD = "com.dallario.wifi.account_card_pwd";
	String KEY_STORE_ACCOUNT_CARD_EXPIRE_TIME = "com.dallario.wifi.account_card_expire_time";
	

	
	
	String KEY_STORE_OPEN_CARD_TUNNELDATA= "com.dallario.wifi.open_card_tunnelData";
	String KEY_STORE_OPEN_CARD_MEMBER_ID= "com.dallario.wifi.open_card_memberId";
	
	/**
	 * Three distinct business type codes, 1 to 3.
	 */
	int BUSINESS_TYPE_FREE = 1;
	int BUSINESS_TYPE_PACKAGE = 2;
	int BUSINESS_TYPE_CARD = 3;
	

}
