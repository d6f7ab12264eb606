package com.dallario.wifi;

/**
 * 
 * chinanet wifi业务对外提供的接口
 */
public interface IChinaNetWifiCallback {
	/* 连接过程中发生的异常 */
	static final int ERROR_UNKNOWN = 1; // 未知错误
	static final int ERROR_GPRS_NOT_OPEN = 2; // GPRS也没有开启
	static final int ERROR_GPRS_TIMEOUT = 3; // GPRS打开超时
	static final int ERROR_WEAK_WIFI = 4; // wifi信号过弱
	static final int ERROR_CONNECTING = 5; // 正在连接Wifi热点
	static final int ERROR_NO_CHINANET = 6; // 未发现连网热点

	/*SmsValidation登 录错误*/
	static final int ERROR_OPEN_ACCOUNT = 7;// SmsValidation登录失败
	static final int ERROR_NO_ORDER = 8; // 没有订购chinanet
	static final int ERROR_ACCOUNT_OUT = 9; // zhanghuyue
	static final int ERROR_OUT_OF_CONNECTION = 10; // 超过同时连接用户数
	static final int ERROR_OUT_OF_APPLICATION = 11; // 申请人数超过所有可SmsValidation的手机Sim卡数目
	static final int ERROR_EXIST_MEMBER = 12; // 此用户已经被注册
	static final int ERROR_TIME_FORMAT = 13; // 服务器所在日期格式不对
	static final int ERROR_ACTIVE = 14; // 激活服务出错
	static final int ERROR_DISCONNECTING = 15; // 正在断开连接
	static final int ERROR_TIMEOUT = 16; // SmsValidation超时
	static final int ERROR_AIRPLANE_MODE = 17; // 飞行模式
	static final int ERROR_FAILED_SMS_VALIDATION = 18;//短信验证码不对或者失效
	
	static final int ERROR_ERROR_HOT = 19; //错误热点
	static final int ERROR_CONNECTED_TO_WIFI_OK = 20;//是否连上电信热点
	static final int ERROR_ORDERED_CANNOT_TODY = 21;//不是电信运营商，不能当天（当天）订购该业务！
	static final int ERROR_ORDERED_CANNOT_ALL = 22;	//您已成功订购此项服务，不能再次订购！
	
	
	
	//代金券的错误
	static final int STATUS_FAILURE_MAX_TIMES = 23;  //代金券错误次数超限
	static final int STATUS_FAILURE_SNDA_NO_ORDER = 24; //代金券没有订购
	static final int STATUS_FAILURE_PROBATION_CODE = 25;//试用错误
	static final int STATUS_FAILURE_TELCOM = 26; //代金券不是电信
	static final int STATUS_FAILURE_CARD = 27; //无效的卡号
	static final int STATUS_FAILURE_PROBATION_REGION = 28; // 地区不对
	
	/* 连接成功 */
	static final int SUCCESS = 0; // 成功

	void onConnectSuccess(); // 连接成功的通知方法

	void onDisconnectSuccess(); // 断开连接成功的通知

	/**
	 * The argument is a text message, not one of the codes above.
	 */
	void onDisconnectError(String info);

	/**
	 * 发生的异常时的通知
	 * 
	 * @param code
	 *            errorCode
	 */
	void onConnectError(int code);

	/* 连接中 */
	void onConnectProgress(int state, String info);

	/**
	 * The parameter is a time value passed when a connection completes.
	 */
	void onConnected(long time);

	/*
	 * 连接回调接口方法
	 */
	void onDisconnectUnexpectedly(); // 被动断开连接

	/*
	 * 检测到ChinaNet热点
	 */
	void chinaNetFound();

	/*
	 * 检测到飞行模式
	 */
	void airplaneModeDetected();

	/*
	 * 询问是否继续
	 */
	boolean isGoOn();

	/**
	 * Tells the service whether to keep scanning for the hotspot in the background.
	 */
	boolean isAutoScanEnabled();
}
