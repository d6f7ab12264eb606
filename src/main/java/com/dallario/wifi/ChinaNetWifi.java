/*
 * Runs one background daemon thread that drives a state machine kept in StateCache. The thread
 * scans for a ChinaNet hotspot, opens an account card through the remote service over mobile data
 * or a reachable white-name server, logs in to the portal, keeps the session alive with pings,
 * heartbeats and ad fetches, and finally disconnects. UI calls (onResume, connect, disconnect, SMS
 * and member requests), broadcast receivers and NetworkTask reply callbacks move the cached state
 * and wake the thread by notifying the singleton monitor. onResume creates the cache and sets the
 * context and callback, so it has to run before any call that reads them.
 */
package com.dallario.wifi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.dallario.wifi.ad.AdCacheManager;
import com.dallario.wifi.ad.AdInfo;
import com.dallario.wifi.ad.AdUtils;
import com.dallario.wifi.ad.AdView;
import com.dallario.wifi.ad.IAdStatusCallback;
import com.dallario.wifi.network.DKFAccountHeartBeatRequest;
import com.dallario.wifi.network.DKFAccountOpenRequest;
import com.dallario.wifi.network.DKFAccountRegisterRequest;
import com.dallario.wifi.network.DKFAccountSMSRequest;
import com.dallario.wifi.network.DKFAccountStatusRequest;
import com.dallario.wifi.network.DKFAdOrderRequest;
import com.dallario.wifi.network.DKFAdPaybackRequest;
import com.dallario.wifi.network.DKFOrderPackageRequest;
import com.dallario.wifi.network.DKFResponse;
import com.dallario.wifi.network.HttpRequest;
import com.dallario.wifi.network.HttpResponse;
import com.dallario.wifi.network.INetworkTaskCallback;
import com.dallario.wifi.network.NetworkTask;
import com.dallario.wifi.network.portal.PortalWebCaller;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Implements IConstants so that the STATE_ values and LOG_TAG can be used unqualified. The single
 * instance is also the lock object the daemon waits on, and every other path calls notify on it.
 */
public class ChinaNetWifi implements IConstants {

	private Context context;
	/**
	 * Counts portal login attempts inside loginPortal. It goes back to 0 after any result other
	 * than a rejection, or after a second rejection, so a rejected card leads to exactly one fresh
	 * openAccount before the attempt is given up.
	 */
	private int numLogin = 0;
	private StateCache cache;
	private DkfNetworkConditionReceiver dkfNetworkConditionReceiver;
	private WhiteServerNetworkConditionReceiver whiteServerNetworkConditionReceiver;
	private PortalNetworkConditionReceiver portalStateChangeReceiver;
	private ISmsValidationCodeCallback smsValidationCodeCallback;
	private IMemberRegisterCallback memberRegisterCallback;
	private IMemberOrderPackageCallback memberOrderPackageCallback;
	private IChinaNetWifiCallback wifiCallback;
	private DaemonThread daemonThread;
	/**
	 * Milliseconds the daemon waits after each pass. The daemon, the receivers and the reply
	 * callbacks all write it to set the pace: 5 s while ChinaNet is near or connected, 15 s while
	 * waiting on a network change or reply, 60 s when idle or when nothing was found.
	 */
	private int waitInterval = 5000;
	/**
	 * Adds up the waitInterval of each connected pass for heartbeat cards. With heartbeatF 3, the
	 * target is 3 * 60 * 1000 = 180000 ms, which is 36 passes at 5 s; the heartbeat is then sent
	 * and the count restarts at 0.
	 */
	private int countWaitInterval;
	/**
	 * Set by onPause and cleared by onResume. Most daemon states skip their work while it is true,
	 * and the end-of-pass wait grows to two hours unless a session still needs polling.
	 */
	private boolean isActivityPaused;
	/**
	 * Time the ad view was last seen visible and focused. loginPortal and handleAd set it, and
	 * handleAd compares it with NO_AD_DETECTED_WARNING_TIME.
	 */
	private long lastValidAdShowTime;
	/**
	 * Limits regularPingCheck to one reachability ping every 60 s.
	 */
	private long lastPingTime;
	/**
	 * Used by connect to drop calls that arrive within 2 s of the last accepted call.
	 */
	private long lastConnectTime;
	/**
	 * Created eagerly, so getInstance never sees null. It is also the monitor for all wait and
	 * notify calls with the daemon.
	 */
	private static ChinaNetWifi instance = new ChinaNetWifi();
	private AdView adView;
	private IAdStatusCallback adStatusCallback;
	/**
	 * The ad most recently placed in the ad view. paybackAd reports and clears it; when the card
	 * expires or the connection drops, it is queued as failed so it can be resent later.
	 */
	private AdInfo recentAdInfo;
	private ILogger logger;
	/**
	 * Reused for every scan. scanWifi registers it each time, and it unregisters itself once
	 * results arrive.
	 */
	private WifiReceiver scanWifiReceiver;
	/**
	 * Non-null only while location updates are registered, which lets start and stop each act
	 * once.
	 */
	private DkfLocationListener locationListener;

	// whether to verify mobile number by SMS validation?
	public static boolean isSmsValidationNeeded = true;

	// whether to log in to the portal again automatically when ChinaNet is found and the card is still valid
	public static boolean isAutoConnectWhenRecovery = true;

	// if no ad views recently in this time, a warning will be reported
	public static long NO_AD_DETECTED_WARNING_TIME = 5 * 60 * 1000;
	
	// chinaNetFound() is reported once ChinaNet has been found in this many consecutive scans
	public static int CONTINUOUS_TIMES_FOR_CHINANET_FOUND_DETECT = 3;
	
	/**
	 * State saved by disconnect so that a failed ping, a failed status request or a failed portal
	 * logout can put the machine back where it was.
	 */
	int stateBeforeDisconnecting;
	
	// time card heartbeat is active, keeps the daemon polling while in background
	private boolean isHeartbeat;
	
	// if disconnect secretly, don't notify back to UI
	boolean isDisconnectSecretly;
	
	// daemon states:
	// -1 waiting after a white name server retry, 0 idle, 1 online check, 2 scan ChinaNet,
	// 3 wait for mobile network to open card, 4 open card, 5 wait for ChinaNet to log in portal,
	// 6 logging in portal, 7 up and running, 8 disconnecting, 9 disconnected,
	// 10 check white name server before opening card,
	// 11/12/13 retry SMS request / member register / member order through the white name server

	private ChinaNetWifi() {
	}

	/**
	 * Always returns the same eagerly created object.
	 */
	public static final ChinaNetWifi getInstance() {
		return instance;
	}
	
	/**
	 * Messages are dropped unless a logger was passed to onResume.
	 */
	private void log(String string) {
		if (logger != null) {
			logger.log(string);
		}
	}

	/**
	 * Runs only when the context is an Activity. Flag 1 asks WifiConnectService to start;
	 * disconnectRemotely sends flag 2 to the same service.
	 */
	private void startWifiConnectService() {
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			Intent serviceIntent = new Intent(activity, WifiConnectService.class);
			serviceIntent.putExtra("flag", 1);
			activity.startService(serviceIntent);
		}
	}

	/**
	 * 获取返回码的字符串表示
	 * @param code 返回码
	 * @return 返回码的字符串表示
	 */
	public String codeMessage(int code) {
		// Delegates to Utils so callers can turn the error codes passed to the callbacks into
		// text.
		return Utils.codeMessage(code);
	}

	/**
	 * 切换至非活动状态时的检测处理，包括检测线程的控制，保存缓存中的广告信息等，一旦调用该方法，务必在下次使用之前调用{@link #onResume(Context, IChinaNetWifiCallback, String)}方法
	 * @param context 上下文
	 * @see #onResume(Context, IChinaNetWifiCallback, String)
	 * 
	 */
	public void onPause(Context context) {
		// Does not stop the daemon. The flag changes how long it waits and makes it skip UI work.
		// Ads are saved first, and location updates are removed because the listener would
		// otherwise keep running while paused.
		isActivityPaused = true;
		AdCacheManager.getInstance().save(context);
		stopLocationService();
	}
	
	/**
	 * Creates a thread only when none exists or the last one has ended, for example after destroy
	 * stopped its loop. Repeated calls from onResume, connect and the retry callbacks therefore
	 * never start a second loop.
	 */
	private void startDaemonThread() {
		if (daemonThread == null || !daemonThread.isAlive()) {
			daemonThread = new DaemonThread();
			daemonThread.start();
		}
	}

	/**
	 * 启动/恢复 检测线程, 建议放在{@code Activity.onResume()}的最前面, 以尽快加载
	 * @param context 当前上下文
	 * @param wifiCallback 回调接口
	 * @param clientPwd 用户密码
	 */
	public void onResume(Context context, IChinaNetWifiCallback wifiCallback,
			String clientPwd) {
		onResume(context, wifiCallback, clientPwd, null);
	}
	
	/**
	 * 启动/恢复 检测线程, 建议放在{@code Activity.onResume()}的最前面, 以尽快加载
	 * @param context 当前上下文
	 * @param wifiCallback 回调接口
	 * @param clientPwd 用户密码
	 * @param logger 日志记录器
	 */
	public void onResume(Context context, IChinaNetWifiCallback wifiCallback,
			String clientPwd, ILogger logger) {
		// Context and callback are replaced on every resume. The daemon reads them through fields,
		// so its next pass uses the newest ones.
		this.context = context;
		this.wifiCallback = wifiCallback;
		isActivityPaused = false;
		adView = null;
		// The cache is built only once for the singleton, so clientPwd is applied here only at
		// creation; later passwords come in through connect and the member and SMS calls.
		if (cache == null) {
			cache = new StateCache();
			cache.init(context);
			cache.setClientSecret(clientPwd);
		}
		cache.setContext(context);
		// A null logger keeps any logger set earlier instead of clearing it.
		if (logger != null) {
			this.logger = logger;
			cache.setLogger(logger);
			PortalWebCaller.getInstance().setLogger(logger);
			AdCacheManager.getInstance().setLogger(logger);
		}
		AdCacheManager.getInstance().setCache(cache);

		// The daemon starts automatically only if the callback enables auto scan and SMS
		// validation has passed or is not required.
		if (wifiCallback.isAutoScanEnabled() && passSmsValidation()) {
			startDaemonThread();
		}
		// When WiFi is already connected, one queued failed ad report is resent.
		if (HandsetUtil.isWiFiConnected(context)) {
			AdCacheManager.getInstance().resendOneFailedAdInfo(context);
		}

		// Wakes the daemon so the resumed state is handled at once, not after the rest of a wait
		// that may be two hours long in the background.
		synchronized (instance) {
			instance.notify();
		}
	}

	/**
	 * 停止检测线程，建议放在{@code Activity.onDestroy()}的最后面
	 */
	public synchronized void destroy() {
		// The ad cache is saved and the last shown ad is reported before the thread is told to
		// stop.
		AdCacheManager.getInstance().save(context);
		paybackAd();
		if (daemonThread != null) {

			// The WiFi state recorded when the daemon started is restored. Null means run never
			// recorded it, and WiFi is then left as it is.
			Boolean oldWifiState = cache.isWifiInitial();
			if (oldWifiState != null) {
				if (oldWifiState.booleanValue()) {
					HandsetUtil.openWifi(context);
				} else {
					HandsetUtil.closeWifi(context);
				}
			}

			// The loop stops the next time it checks isRunning; notifyAll wakes it from its wait
			// so it exits without sitting out the rest of the interval.
			daemonThread.setRunning(false);
			synchronized (instance) {
				instance.notifyAll();
			}
		}
	}

	/**
	 * Each pass reads the cached state, does the work for that state and then waits on the
	 * instance for waitInterval. Any Throwable is logged and the loop goes on.
	 */
	private class DaemonThread extends Thread {

		boolean isRunning = true;

		public void setRunning(boolean isRunning) {
			this.isRunning = isRunning;
		}

		/**
		 * Waits up to 15 s from connectStartTime for a mobile-data path. Inside that window it
		 * registers a connectivity receiver, turns WiFi off and turns mobile data on; after it,
		 * scanning resumes with an error chosen by whether mobile data is on. Example: started 10
		 * s ago means another 15 s wait; 16 s ago means an error.
		 */
		private void accountOpenPreparing() {
			long duration = System.currentTimeMillis()
					- cache.getConnectStartTime();
			if (duration >= 15000) {
				try {
					// Unregistering a receiver that is not registered throws, so the exception is
					// ignored.
					context.unregisterReceiver(dkfNetworkConditionReceiver);
				} catch (Exception e) {
				}
				waitInterval = 5000;
				cache.setState(STATE_REGULAR_SCAN);
				if (GprsUtil.isMobileEnabled(context)) {
					wifiCallback.onConnectError(IChinaNetWifiCallback.ERROR_GPRS_TIMEOUT);
				} else {
					wifiCallback.onConnectError(IChinaNetWifiCallback.ERROR_GPRS_NOT_OPEN);
				}
			} else {
				waitInterval = 15 * 1000;
				IntentFilter intentFilter = new IntentFilter(
						ConnectivityManager.CONNECTIVITY_ACTION);
				// The receiver object is reused; DkfNetworkConditionReceiver unregisters itself
				// once WiFi is off and mobile data is on.
				if (dkfNetworkConditionReceiver == null) {
					dkfNetworkConditionReceiver = new DkfNetworkConditionReceiver();
				}
				context.registerReceiver(dkfNetworkConditionReceiver,
						intentFilter);

				// close WiFi
				HandsetUtil.closeWifi(context);

				// open GPRS
				GprsUtil.setMobileDataEnabled(context, true);

			}
		}


		@Override
		public void run() {
			// WiFi state is recorded once, at thread start, for destroy to restore.
			cache.setWifiInitial(HandsetUtil.isWifiEnabled(context));
			// Counts as a fetch at start, so the first ad request waits at least 15 s.
			cache.setLastFetchingAdTime(System.currentTimeMillis());
			// The looper is prepared but never looped; location updates are delivered on the main
			// looper for this reason.
			Looper.prepare();
			while (isRunning) {
				
				try {
					// Reset on every pass. Only the heartbeat branch sets it, so the final wait
					// can tell whether this pass was a heartbeat pass.
					isHeartbeat=false;
					int state = cache.getState();
					log("during daemon run loop, state = " + state);
					switch (state) {

					// Idle only slows the loop to one pass a minute.
					case STATE_IDLE:
						waitInterval = 60 * 1000;
						break;
					case STATE_CHECKING_WHITE_NAME_SERVER_EXIST:
					case STATE_CHECKING_WHITE_NAME_SERVER_EXIST_SMS:
					case STATE_CHECKING_WHITE_NAME_SERVER_EXIST_REGISTER:
					case STATE_CHECKING_WHITE_NAME_SERVER_EXIST_ORDER:
						// All four white-name check states first wait until the phone is on
						// ChinaNet. They differ only in which request is retried once the server
						// answers or fails.
						if (!isActivityPaused) {

							// Once on ChinaNet, the receiver that turns WiFi on and joins the
							// hotspot is no longer needed.
							if (HandsetUtil.isConnectedChinaNet(context)) {
								try {
									context.unregisterReceiver(whiteServerNetworkConditionReceiver);
								} catch (Exception e) {
								}

								// This ping can block the daemon for a while. Its result sets
								// usingWhite, which the request classes read from the cache.
								if (isWhiteNameServerReachable()) {
									cache.setUsingWhite(true);
									if (state == STATE_CHECKING_WHITE_NAME_SERVER_EXIST) {
										log("white name server is reachable, open card directly!");

										// clean the old card
										cache.setCardCode("");

										openAccount();
									} else if (state == STATE_CHECKING_WHITE_NAME_SERVER_EXIST_SMS) {
										log("white name server is reachable, send SMS request again");

										sendSmsRequest();
									} else if (state == STATE_CHECKING_WHITE_NAME_SERVER_EXIST_REGISTER) {
										log("white name server is reachable, member register again");

										memberRegister();
									} else {
										log("white name server is reachable, send order again");

										sendOrder();
									}
								} else {
									cache.setUsingWhite(false);
									if (state == STATE_CHECKING_WHITE_NAME_SERVER_EXIST) {
										log("white name server is not reachable, go gprs open card process");

										// Falls back to the mobile-data path and runs its first
										// step in this same pass instead of waiting for the next
										// one.
										cache.setState(STATE_ACCOUNT_OPEN_PREPARING);

										accountOpenPreparing();
									} else if (state == STATE_CHECKING_WHITE_NAME_SERVER_EXIST_SMS) {
										// close WiFi
										HandsetUtil.closeWifi(context);
										// The callback field is cleared before onFail runs, so a
										// new request made from inside onFail is accepted.
										ISmsValidationCodeCallback callback =
												smsValidationCodeCallback;
										smsValidationCodeCallback = null;
										if (callback != null) {
											callback.onFail("获取手机验证码失败，请检查您的网络连接状态");
										}
									} else if (state == STATE_CHECKING_WHITE_NAME_SERVER_EXIST_REGISTER) {
										// close WiFi
										HandsetUtil.closeWifi(context);
										IMemberRegisterCallback callback =
												memberRegisterCallback;
										memberRegisterCallback = null;
										if (callback != null) {
											callback.onFail("注册失败，请检查您的网络连接状态");
										}
									} else {
										// close WiFi
										HandsetUtil.closeWifi(context);
										IMemberOrderPackageCallback callback =
												memberOrderPackageCallback;
										memberOrderPackageCallback = null;
										if (callback != null) {
											callback.onFail("订购失败，请检查您的网络连接状态");
										}
									}
								}

								// The open-card variant keeps its state for openAccount's reply or
								// the mobile path to change. The three retry variants return to
								// idle because their results go through their own callbacks.
								if (state != STATE_CHECKING_WHITE_NAME_SERVER_EXIST) {
									cache.setState(STATE_IDLE);
								}
							}

							else {
								// Not yet on ChinaNet: the 15 s window is measured from
								// checkWhiteNameStartTime, set when the check began.
								long duration = System.currentTimeMillis()
										- cache.getCheckWhiteNameStartTime();
								if (duration >= 15000) {
									try {
										context.unregisterReceiver(whiteServerNetworkConditionReceiver);
									} catch (Exception e) {
									}

									// An open-card check that times out is reported as weak WiFi,
									// and scanning resumes.
									if (state == STATE_CHECKING_WHITE_NAME_SERVER_EXIST) {
										if (wifiCallback != null) {
											wifiCallback
													.onConnectError(IChinaNetWifiCallback.ERROR_WEAK_WIFI);
										}
										cache.setState(STATE_REGULAR_SCAN);

									} else if (state == STATE_CHECKING_WHITE_NAME_SERVER_EXIST_SMS) {
										ISmsValidationCodeCallback callback = smsValidationCodeCallback;
										smsValidationCodeCallback = null;
										if (callback != null) {
											callback.onFail("获取手机验证码失败，请检查您的网络连接状态");
										}
										cache.setState(STATE_IDLE);

									} else if (state == STATE_CHECKING_WHITE_NAME_SERVER_EXIST_REGISTER) {
										IMemberRegisterCallback callback = memberRegisterCallback;
										memberRegisterCallback = null;
										if (callback != null) {
											callback.onFail("注册失败，请检查您的网络连接状态");
										}
										cache.setState(STATE_IDLE);
									} else {
										IMemberOrderPackageCallback callback = memberOrderPackageCallback;
										memberOrderPackageCallback = null;
										if (callback != null) {
											callback.onFail("订购失败，请检查您的网络连接状态");
										}
										cache.setState(STATE_IDLE);
									}
								} else {
									// A 15 s wait gives the receiver time to act; the receiver's
									// notify ends the wait early once ChinaNet is joined.
									waitInterval = 15 * 1000;
									IntentFilter intentFilter = new IntentFilter();
									intentFilter
											.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
									intentFilter
											.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
									if (whiteServerNetworkConditionReceiver == null) {
										whiteServerNetworkConditionReceiver = new WhiteServerNetworkConditionReceiver();
									}
									// Clearing the flags lets the receiver try once more to turn
									// WiFi on and to join ChinaNet.
									whiteServerNetworkConditionReceiver
											.reset();
									context.registerReceiver(
											whiteServerNetworkConditionReceiver,
											intentFilter);
								}
							}

						}

						break;
					case STATE_ACCOUNT_OPEN_PREPARING:
						if (!isActivityPaused) {
							accountOpenPreparing();
						}
						break;
					// connect to wifi AP directly
					case STATE_PORTAL_LOGIN_PREPARING:
						// Joins ChinaNet before logging in to the portal, using the same receiver
						// pattern as the white-name check, with a 15 s limit measured from
						// loginPortalStartTime.
						if (!isActivityPaused) {
							if (HandsetUtil.isConnectedChinaNet(context)) {
								try {
									context.unregisterReceiver(portalStateChangeReceiver);
								} catch (Exception e) {
								}
								loginPortal();
							} else {
								long duration = System.currentTimeMillis()
										- cache.getLoginPortalStartTime();
								if (duration >= 15000) {
									try {
										context.unregisterReceiver(portalStateChangeReceiver);
									} catch (Exception e) {
									}
									waitInterval = 5000;
									cache.setState(STATE_REGULAR_SCAN);
									wifiCallback
											.onConnectError(IChinaNetWifiCallback.ERROR_WEAK_WIFI);
								} else {
									waitInterval = 15 * 1000;
									IntentFilter intentFilter = new IntentFilter();
									intentFilter
											.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
									intentFilter
											.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
									if (portalStateChangeReceiver == null) {
										portalStateChangeReceiver = new PortalNetworkConditionReceiver();
									}
									portalStateChangeReceiver.reset();
									context.registerReceiver(
											portalStateChangeReceiver,
											intentFilter);
								}

							}
						}
						break;
					// loginPortal runs synchronously on the thread that calls it. This state only
					// watches for a 45 s timeout from loginPortalStartTime, resetting the cache
					// and reporting ERROR_TIMEOUT.
					case STATE_PORTAL_LOGINING:
						if (!isActivityPaused) {
							long duration = System.currentTimeMillis()
									- cache.getLoginPortalStartTime();
							if (duration >= 45000) {
								wifiCallback
										.onConnectError(IChinaNetWifiCallback.ERROR_TIMEOUT);
								cache.reset();
							}
						}
						break;
					case STATE_CONNECTED:

						waitInterval = 5000;
						if (HandsetUtil.isConnectedChinaNet(context)) {
							Log.d(LOG_TAG, "连接到ChinaNet，正常工作中");
							
							// Milliseconds until the card expires. Above 90 s the session is
							// maintained; at 0 or below it is disconnected; between them nothing
							// happens. Example: 60000 ms left matches neither branch.
							long remainTime = cache.getExpireTime()
									- System.currentTimeMillis();
							if (remainTime > 90000L) {
								// Returns false when it has just run loginPortal again, and this
								// pass then skips the heartbeat and UI update.
								if (regularPingCheck()) {
									// 心跳
									if (cache.getCardType() == 2) {
										// Marks a heartbeat pass so that, while paused, the daemon
										// keeps the short wait.
										isHeartbeat=true;
										countWaitInterval += waitInterval;
										if (countWaitInterval >= cache.getHeartbeatF() * 60 * 1000) {
											countWaitInterval = 0;
											// When the callback asks not to go on, the session is
											// dropped without notifying the UI, and break leaves
											// the switch before the heartbeat is sent.
											if (!wifiCallback.isGoOn()) {
												disconnect(cache.getClientSecret(),true); // 自动下线
												break;
											}
											heartBeat();
										}
									} else {
										// Other card types keep the counter at 0.
										countWaitInterval = 0;
									}
									if (!isActivityPaused) {
										if (wifiCallback != null) {
											// Remaining minutes come from integer division; 150000
											// ms gives 2.
											wifiCallback
													.onConnected((remainTime / (1000 * 60)));
										}
										handleAd();
										startLocationService();
									}
								}
							} else if (remainTime <= 0) {
								if (!isActivityPaused) {
									waitInterval = 60 * 1000;
									disconnect(cache.getClientSecret(),true);
									AdCacheManager.getInstance().putFailedAdInfo(
											recentAdInfo);
									recentAdInfo = null;
								}
							}
						} else {
							// The phone left ChinaNet while connected: the last ad is queued as
							// failed, the cache is reset and the UI is told.
							Log.d(LOG_TAG, "注意连接ChinaNet异常");
							
							AdCacheManager.getInstance().putFailedAdInfo(
									recentAdInfo);
							recentAdInfo = null;
							
							cache.reset();

							if (wifiCallback != null) {
								wifiCallback.onDisconnectUnexpectedly();
							}
						}

						break;

					case STATE_DISCONNECTING:
						// A reachable ping URL means the status request can be sent, and its reply
						// sets the final state. Otherwise the saved state is restored, and the UI
						// hears of it only if the disconnect was not silent.
						if (PingUtil.isReachable(cache.getPingNetUrl(), 5000)) {
							log("during disconnecting ping success");
							sendDisconnectRequest();
							waitInterval = 15 * 1000;
						} else {
							log("during disconnecting ping fail, rollback state to "+stateBeforeDisconnecting);
							cache.setState(stateBeforeDisconnecting);
							if (wifiCallback != null && !isDisconnectSecretly) {
								wifiCallback.onDisconnectError("断开连接失败！");
							}
						}
						break;
					case STATE_REGULAR_SCAN:
					case STATE_DISCONNECTED:

						// Airplane mode only reports and slows down. With WiFi already online, no
						// scan runs; with WiFi on but not online, a scan starts; with WiFi off, it
						// is turned on so the next pass can scan.
						if (!isActivityPaused) {
							if (HandsetUtil.isAirplaneMode(context)) {
								if (wifiCallback != null) {
									wifiCallback.airplaneModeDetected();
								}
								waitInterval = 60 * 1000;
							} else if (HandsetUtil.isWifiEnabled(context)) {
								if (isOnlineUsingWifiAlready()) {
									waitInterval = 60 * 1000;
								} else {
									scanWifi();
								}
							} else {
								HandsetUtil.openWifi(context);
							}
						}
						break;
					case STATE_CHECKING_WIFI_CONNECTED:
						// If the current WiFi already reaches the ping URL,
						// ERROR_CONNECTED_TO_WIFI_OK is reported and scanning resumes. Otherwise
						// the open-card flow goes on.
						if (HandsetUtil.isWiFiConnected(context)) {
							log("ping " + cache.getPingNetUrl() + " start");
							if (PingUtil.isReachable(cache.getPingNetUrl(), 3000)) {
								log("ping success");
								if (wifiCallback != null) {
									wifiCallback.onConnectError(IChinaNetWifiCallback.ERROR_CONNECTED_TO_WIFI_OK);
									cache.setState(STATE_REGULAR_SCAN);
								}
								break;
							}
							log("ping fail, go on open card process");
						}
						openCardProcessAfterWifiCheck();
						break;
					case STATE_CHECKING_WIFI_BEFORE_ACCOUNT_OPENING:
						// Scans on each pass for up to 15 s from connectStartTime. WifiReceiver
						// moves the flow forward as soon as ChinaNet shows up in the results.
						if (!isActivityPaused) {
							long duration = System.currentTimeMillis()
									- cache.getConnectStartTime();
							if (duration >= 15 * 1000) {
								if (wifiCallback != null) {
									wifiCallback
											.onConnectError(IChinaNetWifiCallback.ERROR_NO_CHINANET);
								}
								cache.setState(STATE_REGULAR_SCAN);
							} else {
								scanWifi();
							}
						}
						break;
					case STATE_ACCOUNT_OPENING:
						// The card code is cleared so a fresh card is requested; the 15 s pace
						// covers the pending reply.
						if (!isActivityPaused) {
							waitInterval = 15 * 1000;
							cache.setCardCode("");
							openAccount();
						}
						break;
					default:
						break;
					}
				} catch (Throwable t) {
					Log.w(LOG_TAG, t);
					log(t.toString());
	
				} finally {
					// Runs after every pass, including a break or an exception, so the loop always
					// waits before reading the state again.
					synchronized (instance) {
						try {
							if (isActivityPaused) {
								// keep polling in background only while a time card or heartbeat is running
								if (cache.getState() == STATE_CONNECTED && cache.getOpenCardType() == 1) {
									instance.wait(waitInterval);
								} else if(cache.getCardType() ==2 &&isHeartbeat) {
									instance.wait(waitInterval);
								} else {
									Log.d(LOG_TAG,
											"Daemon thread waiting in background for "
													+ 120 * 60 * 1000 + "ms");
									instance.wait(120 * 60 * 1000);
								}
							} else {
								Log.d(LOG_TAG,
										"Daemon thread start waiting  for "
												+ waitInterval + "ms");
								instance.wait(waitInterval);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * On a successful reply, the card fields are copied into the cache, the expiry is computed and
	 * the flow moves to portal login. Any other reply returns to scanning with an error.
	 */
	private void openAccount() {
		DKFAccountOpenRequest openAccountRequest = new DKFAccountOpenRequest(
				cache);
		NetworkTask.execute(context, openAccountRequest,
				new INetworkTaskCallback() {

					public void taskFinished(HttpRequest request,
							HttpResponse response) {

						IChinaNetWifiCallback callback = wifiCallback;

						if (response.getStatus() == 200) {
							DKFResponse openResponse = new DKFResponse(
									response.getResponseString(), cache);
							if (openResponse.isSuccess()) {
								Log.d(LOG_TAG, openResponse.toString());
								cache.setCardCode(openResponse.getCardCode());
								cache.setAccountCardCode(openResponse
										.getAccountCardCode());
								cache.setAccountCardPasswd(openResponse
										.getAccountCardPwd());
								cache.setCardType(openResponse.getCardType());
								cache.setAccountTime(openResponse
										.getAccountTime());
								cache.setCardOrderId(openResponse
										.getCardOrderId());

								cache.setWkProcessId(openResponse
										.getWkProcessId());
								cache.setAppId(openResponse.getAppId());
								cache.setHeartbeatF(openResponse
										.getHeartbeatF());
								// Only this card type receives a separate valid-until string,
								// which loginPortal parses.
								if (openResponse.getCardType() == 2) {
									cache.setAccountValidTime(openResponse
											.getAccountValidTime());
								}
								// Expiry is accountTime minutes from now: accountTime 30 gives now
								// + 1800000 ms.
								cache.setExpireTime(openResponse
										.getAccountTime()
										* 60000
										+ System.currentTimeMillis());
								if (callback != null) {
									callback.onConnectProgress(30, "开卡成功");
								}
								prepareLoginPortal();
								return;
							} else if (openResponse.getStatusCode().equals(
									"0016")
									&& !Utils.isEmpty(cache.getTermCode())) {
								// 移除设备标识
								cache.setTermCode(null);
							}

							// Failure replies slow the loop to 60 s and map the service status
							// code to a callback error.
							waitInterval = 60 * 1000;
							cache.setState(STATE_REGULAR_SCAN);
							if (callback != null) {
								callback.onConnectError(Utils
										.getErrorCode(openResponse
												.getStatusCode()));
								return;
							}
						} else if (response.getStatus() == 1001) {
							// NetworkTask status 1001 is reported as ERROR_ACTIVE.
							cache.setState(STATE_REGULAR_SCAN);
							if (callback != null) {
								callback.onConnectError(IChinaNetWifiCallback.ERROR_ACTIVE);
								return;
							}
						} else {
							cache.setState(STATE_REGULAR_SCAN);
							if (callback != null) {
								callback.onConnectError(IChinaNetWifiCallback.ERROR_UNKNOWN);
							}
						}
					}
				});
	}

	/**
	 * The start time and the state are set under the lock so the daemon never sees one without the
	 * other; notify makes the next pass start joining ChinaNet.
	 */
	private void prepareLoginPortal() {
		synchronized (instance) {
			cache.setLoginPortalStartTime(System.currentTimeMillis());
			cache.setState(STATE_PORTAL_LOGIN_PREPARING);
			instance.notify();
		}
	}

	/**
	 * True when the last ChinaNet scan result is older than period. With period 7500, a result
	 * seen 8 s ago gives true.
	 */
	private boolean haveNoChinaNetRecently(long period) {
		return System.currentTimeMillis()
				- cache.getLatestChinaNetWifiResultTime() > period;

	}

	/**
	 * Ready only with WiFi off and mobile data on, so the open request has to go over the mobile
	 * network.
	 */
	private boolean isDkfNetworkConditionReady() {
		return !HandsetUtil.isWifiEnabled(context)
				&& GprsUtil.isMobileEnabled(context);
	}

	/**
	 * False without any ping when no white URL is configured.
	 */
	private boolean isWhiteNameServerReachable() {
		boolean result = false;
		String pingWhiteUrl = cache.getPingWhiteUrl();
		if (pingWhiteUrl != null && pingWhiteUrl.length() > 0) {
			 result = PingUtil.isReachable(pingWhiteUrl, 8880, 13000);
		}
		return result;
	}

	/**
	 * True only when WiFi is connected and the ping URL answers.
	 */
	private boolean isOnlineUsingWifiAlready() {
		if (HandsetUtil.isWiFiConnected(context)
				&& PingUtil.isReachable(cache.getPingNetUrl(), 3000)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The receiver is registered before startScan so the results broadcast is not missed.
	 */
	private void scanWifi() {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			if (scanWifiReceiver == null) {
				scanWifiReceiver = new WifiReceiver();
			}
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			context.registerReceiver(scanWifiReceiver, intentFilter);
			wifiManager.startScan();
		}
	}

	/**
	 * Records connectStartTime for the 15 s limits, then takes the mobile path if no white URL is
	 * configured and the white-name check otherwise.
	 */
	private void startOpenCard() {
		cache.setConnectStartTime(System.currentTimeMillis());

		if (wifiCallback != null) {
			wifiCallback.onConnectProgress(20, "检测到ChinaNet热点，准备开卡");
		}

		String pingWhiteUrl = cache.getPingWhiteUrl();
		if (pingWhiteUrl == null || pingWhiteUrl.length() <= 0) {
			cache.setState(STATE_ACCOUNT_OPEN_PREPARING);
			synchronized (instance) {
				instance.notify();
			}
		} else {
			synchronized (instance) {
				cache.setCheckWhiteNameStartTime(System.currentTimeMillis());
				cache.setState(STATE_CHECKING_WHITE_NAME_SERVER_EXIST);
				instance.notify();
			}
		}
	}

	/**
	 * Not on ChinaNet and no scan result within 7.5 s: WiFi is turned on and the daemon scans
	 * before opening. With a recent result, a missing one or one weaker than -85 (for example -90)
	 * is rejected without changing the state; otherwise opening starts.
	 */
	private void openCardProcessAfterWifiCheck() {
		if (!HandsetUtil.isConnectedChinaNet(context)) {
			if (haveNoChinaNetRecently(7500L)) {
				if (!HandsetUtil.isWifiEnabled(context)) {
					HandsetUtil.openWifi(context);
				}
				wifiCallback.onConnectProgress(10, "扫描ChinaNet热点");
				cache.setState(STATE_CHECKING_WIFI_BEFORE_ACCOUNT_OPENING);
				cache.setConnectStartTime(System.currentTimeMillis());
				synchronized (instance) {
					instance.notify();
				}
				return;
			} else {
				ScanResult scanResult = cache.getLatestChinaNetWifiResult();
				if (scanResult == null) {
					wifiCallback
							.onConnectError(IChinaNetWifiCallback.ERROR_NO_CHINANET);
					return;
				} else if (scanResult.level < -85) {
					wifiCallback
							.onConnectError(IChinaNetWifiCallback.ERROR_WEAK_WIFI);
					return;
				}
			}
		}
		startOpenCard();
	}

	/**
	 * First checks the card is still valid. Heartbeat-type cards use the parsed valid-until time;
	 * other cards use expireTime. An expired card restarts the open-card flow.
	 */
	private void loginPortal() {

		if (cache.getCardType() == 2) {
	         // kk is the 1–24 hour field of SimpleDateFormat.
	         SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
			try {
				Date validateTime = sdf.parse(cache.getAccountValidTime());
				if (System.currentTimeMillis() >= validateTime.getTime()) {
					prepareStartOpenCard();
					return;
				}
			} catch (Exception e) {
				// A string that cannot be parsed returns here without changing the state.
				return;
			}
		} else {
			if (System.currentTimeMillis() >= cache.getExpireTime()) {
				prepareStartOpenCard();
				return;
			}
		}

		cache.setState(STATE_PORTAL_LOGINING);
		int loginResult = 0;
		try {
			// Counted before the call, so the rejection branch sees 1 on the first attempt.
			numLogin++;
			loginResult = PortalWebCaller.getInstance().loginPortal(context,
					cache.getAccessNetUrl(), wifiCallback,
					cache.getAccountCardCode(), cache.getAccountCardPasswd(),
					cache.getPingNetUrl());
			// Result 3 closes WiFi and returns to scanning.
			if (loginResult == 3) {
				HandsetUtil.closeWifi(context);
				cache.setState(STATE_REGULAR_SCAN);
				return;
			}
			// Login code "100" together with a result other than 1 or 2 is handled as a rejected
			// card.
			if (PortalWebCaller.getInstance().getLoginCode().equals("100")
					&& loginResult != 1 && loginResult != 2) {
				// the card was rejected: open a new card once, then give up
				if (numLogin == 1) {
					openAccount();
					return;
				} else {
					numLogin = 0;
					cache.reset();
					waitInterval = 5000;
					if (wifiCallback != null) {
						wifiCallback
								.onConnectError(IChinaNetWifiCallback.ERROR_ERROR_HOT);
					}
					return;
				}
			}
			numLogin = 0;

		} catch (Exception e) {
			log(e.toString());
		}
		waitInterval = 5000;
		// Results 1 and 2 count as a successful login: the state becomes connected, the service
		// starts, the UI is told, the WiFi IP is stored and the server is notified.
		if (loginResult == 1
				|| loginResult == 2) {
			lastValidAdShowTime = System.currentTimeMillis();
			cache.setState(STATE_CONNECTED);
			
			startWifiConnectService();
			
			if (wifiCallback != null) {
				wifiCallback.onConnectSuccess();
			}
			cache.setWifiIPAddress(HandsetUtil.getWifiIpAddress(context));
			notifyDkfLoginSuccess(true);
		} else {
			// Any other result, including one left at 0 by an exception, resets the cache and
			// reports code 50.
			cache.reset();
			if (wifiCallback != null) {
				wifiCallback.onConnectError(50);
			}
		}
	}

	/**
	 * Reports status 1 to the service. A non-200 reply or a failed status makes the callback sleep
	 * 5 s and try once more with isRetry false, so at most two requests are sent.
	 */
	private void notifyDkfLoginSuccess(final boolean isRetry) {
		DKFAccountStatusRequest request = new DKFAccountStatusRequest(cache,
				1, "");
		NetworkTask.execute(context, request, new INetworkTaskCallback() {

			public void taskFinished(HttpRequest request, HttpResponse response) {
				if (response.getStatus() == 200) {
					DKFResponse dkfResponse = new DKFResponse(
							response.getResponseString(), cache);
					if (dkfResponse.isSuccess()) {
						return;
					}
				}
				
				if (isRetry) {
					try {
						Thread.sleep(5000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					notifyDkfLoginSuccess(false);
				}
			}

		});
	}

	/**
	 * Only one SMS request can be pending. A second call while the callback is set fails at once
	 * with a please-wait message.
	 */
	public void getSmsValidationCode(final String phoneNumber,
			String clientPwd, ISmsValidationCodeCallback callback) {
		cache.setPhoneNumber(phoneNumber);
		cache.setClientSecret(clientPwd);
		if (smsValidationCodeCallback == null) {
			isFirstSmsValidation = true;
			smsValidationCodeCallback = callback;
			sendSmsRequest();
		} else {
			callback.onFail("正在请求中，请稍候");
		}
	}

	/**
	 * True until the first reply. A first reply that is not 200 switches once to the white-name
	 * server retry, and the retry's reply then gives the final result.
	 */
	private boolean isFirstSmsValidation;
	private boolean isFirstMemberRegister;
	private boolean isFirstMemberOrder;

	private void sendSmsRequest() {
		DKFAccountSMSRequest accountSMSRequest = new DKFAccountSMSRequest(cache);

		NetworkTask.execute(context, accountSMSRequest,
				new INetworkTaskCallback() {

					public void taskFinished(HttpRequest request,
							HttpResponse response) {
						final ISmsValidationCodeCallback callback = smsValidationCodeCallback;

						// No white URL means the request fails at once. Otherwise the daemon takes
						// over in the SMS check state and keeps the callback set for the retry.
						if (isFirstSmsValidation
								&& response.getStatus() != 200) {
							isFirstSmsValidation = false;
							String pingWhiteUrl = cache.getPingWhiteUrl();
							if (pingWhiteUrl == null
									|| pingWhiteUrl.length() <= 0) {

								smsValidationCodeCallback = null;
								if (callback != null) {
									callback.onFail("获取手机验证码失败，请检查您的网络连接状态");
								}
							} else {
								startDaemonThread();
								synchronized (instance) {
									cache.setCheckWhiteNameStartTime(System
											.currentTimeMillis());
									cache.setState(STATE_CHECKING_WHITE_NAME_SERVER_EXIST_SMS);
									instance.notify();
								}
							}
						} else {
							smsValidationCodeCallback = null;
							if (response.getStatus() == 200) {

								DKFResponse smsResponse = new DKFResponse(response.getResponseString(), cache);
								if (smsResponse.isSuccess()) {
									// The code comes back in the card code field and is stored so
									// validateSms can compare locally.
									cache.setSmsValidationCode(smsResponse
											.getCardCode());
									if (callback != null) {
										callback.onSuccess();
									}
								} else {
									if (callback != null) {
										callback.onFail(smsResponse
												.getStatusMessage());
									}
								}
							} else {
								if (callback != null) {
									callback.onFail("网络异常");
								}

							}
						}
					}
				});
	}

	/**
	 * Exact match against the cached code sets the validated flag read by passSmsValidation. With
	 * no stored code, the result is always false.
	 */
	public boolean validateSms(String smsValidationCode) {
		String trueSmsValidationCode = cache.getSmsValidationCode();
		if (trueSmsValidationCode != null
				&& trueSmsValidationCode.equals(smsValidationCode)) {
			cache.setSmsValidated(true);
			return true;
		}
		return false;
	}

	private boolean passSmsValidation() {
		// Always passes when isSmsValidationNeeded is false.
		return isSmsValidationNeeded ? cache.isSmsValidated() : true;
	}

	/**
	 * A zero expireTime makes the remaining time negative, so connect opens a new card instead of
	 * logging in again.
	 */
	private void cleanupOldCard() {
		cache.setAccountCardCode(null);
		cache.setAccountCardPasswd(null);
		cache.setExpireTime(0);
	}

	public synchronized void connect(int openCardType, String clientPwd,
			String memberId) {
		if (!passSmsValidation()) {
			wifiCallback.onConnectError(IChinaNetWifiCallback.ERROR_FAILED_SMS_VALIDATION);
			return;
		}

		long currentTime = System.currentTimeMillis();
		// Calls within 2 s are dropped: a last call 1000 ms ago makes this return. A difference of
		// 0 or less, as after the clock moves back, is accepted.
		if ((currentTime - lastConnectTime) >= 2000
				|| (currentTime - lastConnectTime) <= 0) {
			lastConnectTime = currentTime;
		} else {
			return;
		}

		log("connect start ...");

		if (HandsetUtil.isAirplaneMode(context)) {
			wifiCallback.onConnectError(IChinaNetWifiCallback.ERROR_AIRPLANE_MODE);
			return;
		}
		log("is not airplane mode, continue");

		cache.setOpenCardType(openCardType);
		cache.setClientSecret(clientPwd);
		if (memberId != null && !"".equals(memberId)) {
			String old = cache.getOpenCardMemberId();
			// A different member id drops the old card so it is not reused for the new member.
			if (old != null && !old.equals(memberId)) {
				cleanupOldCard();
			}
			cache.setOpenCardMemberId(memberId);
		}

		// get user location
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only the last known network fix is used; no new fix is requested here.
		Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location != null) {
			cache.setLatitude(location.getLatitude());
			cache.setLongitude(location.getLongitude());
		}
		
		// start daemon
		startDaemonThread();

		int state = cache.getState();
		long remainTime = cache.getExpireTime() - currentTime;
		log("in connect(), state=" + state + ", remainTime=" + remainTime);
		// Idle, scanning and disconnected go on to the checks below. Connected with more than 5
		// min left reports success; with 0–5 min left a new card is opened; an expired connected
		// card falls through. Any other state is an error.
		switch (state) {
		case STATE_IDLE:
		case STATE_REGULAR_SCAN:
		case STATE_DISCONNECTED:
			break;
		case STATE_CONNECTED:
			if (remainTime > 300000L) {
				wifiCallback.onConnectSuccess();
				return;
			} else if (remainTime > 0) {
				synchronized (instance) {
					cache.setState(STATE_ACCOUNT_OPENING);
					instance.notify();
				}
				return;
			}
			break;
		case STATE_DISCONNECTING:
			Log.d(LOG_TAG, "connect error, state=" + cache.getState());
			wifiCallback.onConnectError(IChinaNetWifiCallback.ERROR_DISCONNECTING);
			return;
		default:
			Log.d(LOG_TAG, "connect error, state=" + cache.getState());
			wifiCallback.onConnectError(IChinaNetWifiCallback.ERROR_CONNECTING);
			return;
		}

		// More than 5 min left logs in again with the existing card. Otherwise the current WiFi is
		// checked first, or the open-card flow starts directly.
		if (remainTime > 300000L) {
			Log.d(LOG_TAG, "login portal again");
			prepareLoginPortal();
		} else {
			if (HandsetUtil.isWiFiConnected(context)) {
				synchronized (instance) {
					cache.setState(STATE_CHECKING_WIFI_CONNECTED);
					instance.notify();
				}
			} else {

				openCardProcessAfterWifiCheck();
			}
		}
	}
	
	/**
	 * Same checks as openCardProcessAfterWifiCheck; loginPortal uses it when the card has expired.
	 */
	private void prepareStartOpenCard() {
		if (!HandsetUtil.isConnectedChinaNet(context)) {
			if (haveNoChinaNetRecently(7500L)) {
				if (!HandsetUtil.isWifiEnabled(context)) {
					HandsetUtil.openWifi(context);
				}
				wifiCallback.onConnectProgress(10, "扫描ChinaNet热点");
				cache.setState(STATE_CHECKING_WIFI_BEFORE_ACCOUNT_OPENING);
				cache.setConnectStartTime(System.currentTimeMillis());
				synchronized (instance) {
					instance.notify();
				}
				return;
			} else {
				ScanResult scanResult = cache.getLatestChinaNetWifiResult();
				if (scanResult == null) {
					wifiCallback
							.onConnectError(IChinaNetWifiCallback.ERROR_NO_CHINANET);
					return;
				} else if (scanResult.level < -85) {
					wifiCallback
							.onConnectError(IChinaNetWifiCallback.ERROR_WEAK_WIFI);
					return;
				}
			}
		}
		startOpenCard();
	}

	/**
	 * Sends status 2. On success or status 0018, it tries the portal logout up to 3 times. Either
	 * way WiFi is then closed and onDisconnectSuccess is sent, but the state becomes disconnected
	 * only if logout worked and is rolled back otherwise.
	 */
	private void sendDisconnectRequest() {
		DKFAccountStatusRequest request = new DKFAccountStatusRequest(cache,
				2, "");

		NetworkTask.execute(context, request, new INetworkTaskCallback() {
			public void taskFinished(HttpRequest request, HttpResponse response) {

				if (response.getStatus() == 200) {

					DKFResponse accountStatusResponse = new DKFResponse(
							response.getResponseString(), cache);

					if (accountStatusResponse.isSuccess()
							|| "0018".equals(accountStatusResponse
									.getStatusCode())) {

						int retryCount = 0;

						boolean res= false;
						while (retryCount < 3 && !res) {
							res = PortalWebCaller.getInstance().logoutPortal(cache.getAccountCardCode(), cache.getAccountCardPasswd());
							retryCount++;
						}

						if (res) {
							cleanupOldCard();
							cache.setState(STATE_DISCONNECTED);
						} else {
							cache.setState(stateBeforeDisconnecting);
						}
						isHeartbeat=false;
						HandsetUtil.closeWifi(context);
						if (wifiCallback != null && !isDisconnectSecretly) {
							wifiCallback.onDisconnectSuccess();
						}
						return;
					}
				}

				// restore the state before disconnecting
				cache.setState(stateBeforeDisconnecting);
				if (wifiCallback != null && !isDisconnectSecretly) {
					wifiCallback.onDisconnectError("断开连接失败！");
				}
			}
		});
	}

	/**
	 * Needs the phone to be on ChinaNet. A second call while disconnecting does nothing; otherwise
	 * the current state is saved for rollback and the daemon performs the request.
	 */
	private synchronized void disconnect(String clientPwd, boolean isDisconnectSecretly) {

		if (!HandsetUtil.isConnectedChinaNet(context)) {
			if (wifiCallback != null && !isDisconnectSecretly) {
				wifiCallback.onDisconnectError("只有在连接状态才可以断开！");
			}
			return;
		}

		if (cache.getState() != STATE_DISCONNECTING) {
			synchronized (instance) {
				
				// if disconnect secretly, don't notify back to UI
				this.isDisconnectSecretly=isDisconnectSecretly;
				stateBeforeDisconnecting = cache.getState();
				cache.setState(STATE_DISCONNECTING);
				cache.setClientSecret(clientPwd);
				instance.notify();
			}
		}
	}

	/**
	 * At most one ping every 60 s; 30 s after the last ping it returns true without pinging. A
	 * failed ping while still on ChinaNet logs in to the portal again and returns false.
	 */
	private boolean regularPingCheck() {
		long currentTime = System.currentTimeMillis();
		if ((currentTime - lastPingTime) > 60000L) {
			lastPingTime = currentTime;

			// cache.getPingNetUrl：判断网卡是否在线
			if (!PingUtil.isReachable(cache.getPingNetUrl(), 6000)
					&& HandsetUtil.isConnectedChinaNet(context)
					) {
				log("regular ping failed, the card might be out of date!");
				loginPortal();
				return false;
			}
		}
		return true;
	}

	private void handleAd() {
		final long currentTime;

		// Open-card type 1 ties the session to ad visibility: a warning after
		// NO_AD_DETECTED_WARNING_TIME (5 min by default), and a silent disconnect one minute later
		// (6 min).
		if (cache.getOpenCardType() == 1) {

			currentTime = System.currentTimeMillis();
			if (isActivityPaused || adView == null || !adView.hasWindowFocus()
					|| adView.getVisibility() != View.VISIBLE
					|| !adView.isShown()) {
				// adView.isShown 是为了增加因为最小化Activity导致没窗口焦点的一种可能性

				if (currentTime - lastValidAdShowTime > NO_AD_DETECTED_WARNING_TIME
						+ 60000L) {
					// no ad shown for a minute past the warning time, disconnect directly
					disconnect(cache.getClientSecret(),true);
				} else if (currentTime - lastValidAdShowTime > NO_AD_DETECTED_WARNING_TIME) {
					if (adStatusCallback != null) {
						adStatusCallback.noAdDetectedWarning();
					}
				}
			} else {
				lastValidAdShowTime = currentTime;
			}
		}

		AdCacheManager.getInstance().resendOneFailedAdInfo(context);

		long fetchTime = System.currentTimeMillis();
		// Every 15 s or more, the previous ad is reported and a new one is requested, sized 320x50
		// for banners and 300x250 otherwise.
		if (fetchTime - cache.getLastFetchingAdTime() >= 15000L) {
			paybackAd();

			final AdView requestFromAdView = adView;
			if (requestFromAdView != null) {
				// The fetch time is recorded only when an ad view exists, so a missing view lets
				// the next pass try again at once.
				cache.setLastFetchingAdTime(fetchTime);

				final AdView.AdDisplayMode requestDisplayMode = requestFromAdView
						.getDisplayMode();
				final String adHeight;
				final String adWidth;
				if (requestDisplayMode == AdView.AdDisplayMode.Banner) {
					adHeight = "50";
					adWidth = "320";
				} else {
					adHeight = "250";
					adWidth = "300";
				}
				DKFAdOrderRequest adOrderRequest = new DKFAdOrderRequest(cache,
						requestFromAdView.getSpaceId(), adWidth, adHeight);
				log("fetch ad");
				NetworkTask.execute(context, adOrderRequest,
						new INetworkTaskCallback() {

							@Override
							public void taskFinished(HttpRequest request,
									HttpResponse response) {

								if (response.getStatus() == 200) {
									final DKFResponse adOrderResponse = new DKFResponse(
											response.getResponseString(), cache);

									if (adOrderResponse.isSuccess()) {

										final AdInfo adInfo = new AdInfo(
												adOrderResponse.getAdCode(),
												adOrderResponse.getAdUrl(),
												adOrderResponse.getClickUrl());
										AdView currentAdView = adView;
										// The reply may arrive after the ad view was replaced. It
										// is applied only if the current view has the display mode
										// the request was sized for.
										if (currentAdView != null
												&& currentAdView
														.getDisplayMode() == requestDisplayMode) {

											AdUtils.download(
													context,
													adInfo.getAdUrl());

											currentAdView.setCurrentAdInfo(adInfo); // 只改变资源，还是不会自动刷新广告

											adInfo.setSpaceId(currentAdView.getSpaceId());
											recentAdInfo = adInfo;

											// A snapshot is taken only when the ad file already
											// exists locally.
											if (AdUtils.fileExist(context, adInfo.getAdUrl())) {
												AdCacheManager.getInstance()
														.snapshot(
																context,
																adInfo);
											}
											log("fetch ad success");
										} else {
											log("fetch ad success, but adView changed, ignore it");
										}
									} else {
										log("fetch ad fail");
									}
								}
							}
						});
			}
		}
	}

	/**
	 * The phone number is stored only if none is cached yet. Like the SMS request, only one
	 * registration can be pending at a time.
	 */
	public void dkf_memberRegister(final String openCardMemberId,
			final String openCardPhoneNumber, final String clientPwd,
			IMemberRegisterCallback callback) {
		if (!passSmsValidation()) {
			callback.onFail(Utils
					.codeMessage(IChinaNetWifiCallback.ERROR_FAILED_SMS_VALIDATION));
			return;
		}

		 cache.setOpenCardMemberId(openCardMemberId);
		if (cache.getPhoneNumber() == null) {
			cache.setPhoneNumber(openCardPhoneNumber);
		}
		cache.setClientSecret(clientPwd);

		if (memberRegisterCallback == null) {
			isFirstMemberRegister = true;
			memberRegisterCallback = callback;
			memberRegister();
		} else {
			callback.onFail("正在请求中，请稍候");
		}
	}

	private void memberRegister() {
		DKFAccountRegisterRequest request = new DKFAccountRegisterRequest(cache);

		NetworkTask.execute(context, request, new INetworkTaskCallback() {

			public void taskFinished(HttpRequest request, HttpResponse response) {
				// Same first-failure white-name retry as sendSmsRequest. An existing-member status
				// is reported through onRegisterAlready instead of onFail.
				final IMemberRegisterCallback callback = memberRegisterCallback;
				if (isFirstMemberRegister
						&& response.getStatus() != 200) {
					isFirstMemberRegister = false;
					String pingWhiteUrl = cache.getPingWhiteUrl();
					if (pingWhiteUrl == null || pingWhiteUrl.length() <= 0) {

						memberRegisterCallback = null;
						if (callback != null) {
							callback.onFail("注册失败，请检查您的网络连接状态");
						}
					} else {
						startDaemonThread();
						synchronized (instance) {
							cache.setCheckWhiteNameStartTime(System
									.currentTimeMillis());
							cache.setState(STATE_CHECKING_WHITE_NAME_SERVER_EXIST_REGISTER);
							instance.notify();
						}
					}
				} else {
					memberRegisterCallback = null;
					if (response.getStatus() == 200) {
						DKFResponse accountOpenResponse = new DKFResponse(
								response.getResponseString(), cache);
						if (accountOpenResponse.isSuccess()) {
							if (callback != null) {
								callback.onSuccess();
							}
						} else {
							if (DKFResponse.ERROR_EXIST_MEMBER
									.equals(accountOpenResponse.getStatusCode())) {
								if (callback != null) {
									callback.onRegisterAlready();
								}
							} else {
								if (callback != null) {
									callback.onFail(accountOpenResponse
											.getStatusMessage());
								}
							}
						}
					} else {
						if (callback != null) {
							callback.onFail("网络异常");
						}
					}
				}
			}
		});
	}
	/**
	 * Requires SMS validation, and only one order can be pending at a time.
	 */
	public void dkf_memberOrderPackage(final String openCardMemberId, final String clientPwd, IMemberOrderPackageCallback callback) {
		if (!passSmsValidation()) {
			callback.onFail(Utils.codeMessage(IChinaNetWifiCallback.ERROR_FAILED_SMS_VALIDATION));
			return;
		}
		cache.setOpenCardMemberId(openCardMemberId);
		cache.setClientSecret(clientPwd);

		if (memberOrderPackageCallback == null) {
			isFirstMemberOrder = true;
			memberOrderPackageCallback = callback;
			sendOrder();
		} else {
			callback.onFail("正在请求中，请稍候");
		}
	}

	private void sendOrder() {
		DKFOrderPackageRequest request = new DKFOrderPackageRequest(cache);
		NetworkTask.execute(context, request, new INetworkTaskCallback() {

			public void taskFinished(HttpRequest request, HttpResponse response) {
				// Same first-failure retry pattern. An already-ordered status goes to
				// orderedAlready instead of onFail.
				final IMemberOrderPackageCallback callback = memberOrderPackageCallback;
				if (isFirstMemberOrder && response.getStatus() != 200) {
					isFirstMemberOrder = false;
					String pingWhiteUrl = cache.getPingWhiteUrl();
					if (pingWhiteUrl == null || pingWhiteUrl.length() <= 0) {
						memberOrderPackageCallback = null;
						if (callback != null) {
							callback.onFail("订购失败，请检查您的网络连接状态");
						}
					} else {
						startDaemonThread();
						synchronized (instance) {
							cache.setCheckWhiteNameStartTime(System
									.currentTimeMillis());
							cache.setState(STATE_CHECKING_WHITE_NAME_SERVER_EXIST_ORDER);
							instance.notify();
						}
					}
				} else {
					memberOrderPackageCallback = null;
					if (response.getStatus() == 200) {
						DKFResponse accountOpenResponse = new DKFResponse(
								response.getResponseString(), cache);
						if (accountOpenResponse.isSuccess()) {
							if (callback != null) {
								callback.onSuccess();
							}
						} else {
							if (DKFResponse.ERROR_ORDER_EXIST_ALREADY.equals(accountOpenResponse.getStatusCode())) {
								if (callback != null) {
									callback.orderedAlready();
								}
							} else {
								if (callback != null) {
									callback.onFail(accountOpenResponse.getStatusMessage());
								}
							}
						}
					} else {
						if (callback != null) {
							callback.onFail("网络异常");
						}
					}
				}
			}

		});
	}

	

	public void setAdView(AdView adView) {
		setAdView(adView, null);
	}

	/**
	 * onResume clears adView, so the view has to be set again after each resume. The one-argument
	 * form clears the status callback.
	 */
	public void setAdView(AdView adView, IAdStatusCallback callback) {
		this.adView = adView;
		this.adStatusCallback = callback;
	}



	/**
	 * Handles each WiFi state or network change while joining for the white-name check. On
	 * ChinaNet it wakes the daemon; otherwise it turns WiFi on once and then, with WiFi on, joins
	 * ChinaNet once. The flags stop repeats until reset.
	 */
	private class WhiteServerNetworkConditionReceiver extends
			BroadcastReceiver {
		boolean isOpenWifi;
		boolean isConnectChinaNetWifi;

		void reset() {
			isConnectChinaNetWifi = false;
			isOpenWifi = false;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (HandsetUtil.isConnectedChinaNet(context)) {
				reset();
				synchronized (instance) {
					instance.notify();
				}
			} else {
				if (!HandsetUtil.isWifiEnabled(context)) {
					if (!isOpenWifi) {
						isOpenWifi = true;
						log("open Wifi");
						HandsetUtil.openWifi(context);
					}
				} else if (!isConnectChinaNetWifi) {
					isConnectChinaNetWifi = true;

					if (!HandsetUtil.isConnectedChinaNet(context)) {
						log("connect ChinaNet");
						HandsetUtil.connectChinaNet(context);
						cache.setWifiIPAddress(HandsetUtil
								.getWifiIpAddress(context));
					}
				}
			}
		}
	}

	/**
	 * Same steps as the white-name receiver, plus progress reports at 40 and 50 for the portal
	 * login path.
	 */
	private class PortalNetworkConditionReceiver extends BroadcastReceiver {
		boolean isOpenWifi;
		boolean isConnectChinaNetWifi;

		void reset() {
			isConnectChinaNetWifi = false;
			isOpenWifi = false;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (HandsetUtil.isConnectedChinaNet(context)) {
				reset();
				synchronized (instance) {
					instance.notify();
				}
			} else {
				if (!HandsetUtil.isWifiEnabled(context)) {
					if (!isOpenWifi) {
						isOpenWifi = true;
						if (wifiCallback != null) {
							wifiCallback.onConnectProgress(40, "打开Wifi，准备连接ChinaNet");
						}
						log("open Wifi");
						HandsetUtil.openWifi(context);
					}
				} else if (!isConnectChinaNetWifi) {
					isConnectChinaNetWifi = true;

					if (!HandsetUtil.isConnectedChinaNet(context)) {
						if (wifiCallback != null) {
							wifiCallback.onConnectProgress(50, "连接ChinaNet热点");
						}
						log("connect ChinaNet");
						HandsetUtil.connectChinaNet(context);
						cache.setWifiIPAddress(HandsetUtil
								.getWifiIpAddress(context));
					}
				}
			}
		}
	}
	private class DkfNetworkConditionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Once WiFi is off and mobile data is on, it unregisters itself and moves to account
			// opening, waking the daemon.
			if (isDkfNetworkConditionReady()) {
				try {
					context.unregisterReceiver(this);
				} catch (Exception e) {
				}
				synchronized (instance) {
					cache.setState(STATE_ACCOUNT_OPENING);
					instance.notify();
				}
			}
		}

	}

	private class WifiReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {

					WifiManager wifiManager = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);
					List<ScanResult> scanResults = wifiManager.getScanResults();
					IChinaNetWifiCallback callback = wifiCallback;

					Log.d(LOG_TAG, "Received wifi scan results ...");

					boolean chinanetFound = false;
					// Only the first SSID matching ChinaNet, ignoring case, is stored.
					for (ScanResult result : scanResults) {
						 if ("ChinaNet".equalsIgnoreCase(result.SSID)) {
							 chinanetFound = true;
							 cache.setLatestChinaNetWifiResult(result);
							 break;
						 }
					}

					try {
						context.unregisterReceiver(this);
					} catch (Exception e) {
					}

					// With no ChinaNet, the success count is reset and the loop slows to 60 s; a
					// scan made just before opening also fails with ERROR_NO_CHINANET.
					if (!chinanetFound) {
						cache.setLatestChinaNetWifiScanSuccessCount(0);
						waitInterval = 60 * 1000;
						if (cache.getState() == STATE_CHECKING_WIFI_BEFORE_ACCOUNT_OPENING) {
							callback.onConnectError(IChinaNetWifiCallback.ERROR_NO_CHINANET);
							cache.setState(STATE_REGULAR_SCAN);
						}
						return;
					}

					int currentState = cache.getState();
					// With the state at the raw value 2, opening starts at once.
					if (currentState == 2) {
						startOpenCard();
						return;
					} else if (cache.getExpireTime()
							- System.currentTimeMillis() > 300000L
							&& cache.getState() == STATE_REGULAR_SCAN && isAutoConnectWhenRecovery) {

						// the card is still valid, log in to the portal again
						prepareLoginPortal();
					} else {
						// The count is read from the cache; this receiver only ever sets it to 0.
						int times = cache.getLatestChinaNetWifiScanSuccessCount();
						if (times >= CONTINUOUS_TIMES_FOR_CHINANET_FOUND_DETECT) {
							callback.chinaNetFound();
						}
					}

					// ChinaNet wifi found, scan more frequently
					if (waitInterval != 5 * 1000) {
						Log.d(LOG_TAG, "ChinaNet wifi found, scan more frequently!");
						waitInterval = 5 * 1000;

						// activate daemon thread
						synchronized (instance) {
							instance.notify();
						}
					}
				}
			} catch (Exception e) {
				Log.w(LOG_TAG, e);
				log(e.toString());
			}
		}
	}

	/**
	 * Called on every connected pass, so the null check keeps updates to a single registration:
	 * network provider, 120000 ms and 200 m thresholds, delivered on the main looper.
	 */
	private void startLocationService() {
		if (locationListener == null) {
			synchronized (instance) {
				DkfLocationListener listener = new DkfLocationListener(cache);
				listener.logger = logger;
				// 获取Location Manager的实例
				LocationManager locationManager = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);

				// 从网络获取位置数据; the daemon thread's looper never loops, so the updates come
				// on the main looper
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 120000L, 200.0F, listener, Looper.getMainLooper());
				
				locationListener = listener;
			}
		}
	}
	
	private void stopLocationService() {
		if (locationListener != null) {
			synchronized (instance) {
				LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				// The listener is nulled so the next start registers a new one.
				locationManager.removeUpdates(locationListener);
				locationListener = null;
			}
		}
	}
	
	private void paybackAd() {
		// The space, display time, code and click flag are reported; a non-200 reply queues the ad
		// for resending. recentAdInfo is always cleared, so each ad is reported once from here.
		final AdInfo adInfo = recentAdInfo;
		if (adInfo != null) {
			DKFAdPaybackRequest adPayback = new DKFAdPaybackRequest(cache,
					adInfo.getSpaceId(), adInfo.getDisplayTime(),
					adInfo.getAdCode(), adInfo.isClicked());
			log("payback adCode=" + adInfo.getAdCode() + ",isClicked="
					+ adInfo.isClicked() + ",time=" + adInfo.getDisplayTime());
			NetworkTask.execute(context, adPayback, new INetworkTaskCallback() {

				@Override
				public void taskFinished(HttpRequest request,
						HttpResponse response) {

					if (response.getStatus() == 200) {
						log("payback success");
					} else {
						AdCacheManager.getInstance().putFailedAdInfo(adInfo);
						log("payback fail");
					}
				}
			});

		}
		recentAdInfo = null;
	}

	private void heartBeat() {
		DKFAccountHeartBeatRequest request = new DKFAccountHeartBeatRequest(
				cache);
		NetworkTask.execute(context, request, new INetworkTaskCallback() {

			public void taskFinished(HttpRequest request, HttpResponse response) {
				// The reply is parsed whatever its HTTP status; only the probation-region status
				// ends the session, silently.
				final DKFResponse accountOpenResponse = new DKFResponse(
						response.getResponseString(), cache);
				if (DKFResponse.STATUS_FAILURE_PROBATION_REGION.equals(accountOpenResponse.getStatusCode())) {
					disconnect(cache.getClientSecret(), true);
				}
			}

		});
	}
	
	
	/**
	 * Does not disconnect here. When the context is an Activity and the phone is on ChinaNet, it
	 * asks WifiConnectService with flag 2; otherwise it does nothing.
	 */
	public synchronized void disconnectRemotely(String clientSecret) {
		Log.d(LOG_TAG, "disconnectRemotely start");

		if (HandsetUtil.isConnectedChinaNet(context)) {
			Log.d(LOG_TAG, "is connected to chinanet, go on");
			cache.setClientSecret(clientSecret);

			if ((context instanceof Activity)) {
				Log.d(LOG_TAG, "start wifi connect service with FLAG_DISCONNECT");
				Activity activity = (Activity) context;
				Intent serviceIntent = new Intent(activity,
						WifiConnectService.class);
				serviceIntent.putExtra("flag", 2);
				activity.startService(serviceIntent);
				return;
			}

		}
	}
	
	/**
	 * Public form: the UI is told of success or failure.
	 */
	public synchronized void disconnect(String clientPwd) {
		disconnect(clientPwd, false);
	}
	
	public String getMemberId() {
		// Null before the first onResume creates the cache.
		return cache!=null? cache.getOpenCardMemberId(): null;
	}


}
