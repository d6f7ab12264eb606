/*
 * Background service that keeps a hot-spot session alive and can also tear it down. A normal start
 * rebuilds the StateCache if needed and ensures one daemon thread is running. That thread sleeps
 * on the WifiConnectService class monitor, checks whether the phone is on ChinaNet with the ping
 * URL reachable, and if so sends a DKF heartbeat. A start whose "flag" extra is FLAG_DISCONNECT
 * instead sends an offline request and, on success, logs out of the portal and turns Wi-Fi off.
 * The daemon stops when isRunning is cleared and the monitor is notified.
 */
package com.dallario.wifi;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.dallario.wifi.network.DKFAccountStatusRequest;
import com.dallario.wifi.network.DKFResponse;
import com.dallario.wifi.network.DKFServiceHeartBeatRequest;
import com.dallario.wifi.network.HttpRequest;
import com.dallario.wifi.network.HttpResponse;
import com.dallario.wifi.network.INetworkTaskCallback;
import com.dallario.wifi.network.NetworkTask;
import com.dallario.wifi.network.portal.PortalWebCaller;

import java.net.HttpURLConnection;

public class WifiConnectService extends Service implements IConstants {
    /**
     * Static, so it outlives individual service instances in the same process: only the first
     * normal start in a process returns START_STICKY.
     */
    private static boolean isFirstRun = true;
    /**
     * 检查网络是否连接成功的线程
     */
    private DaemonThread daemonThread;
    /**
     * Shared by the daemon thread, the network callbacks and both start paths. It is null after
     * the process is recreated, so it must be initialised before the daemon uses it.
     */
    private StateCache cache;

    /**
     * Values for the "flag" extra. Only FLAG_DISCONNECT has its own branch, so FLAG_CONNECT,
     * FLAG_NORMAL and a missing extra all take the keep-alive path.
     */
    public static final int FLAG_CONNECT = 1;
    public static final int FLAG_DISCONNECT = 2;
    static final int FLAG_NORMAL = 0;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only by start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        int returnType;

        // 粘性重启时 intent 可能为 null
        int flag = intent != null ? intent.getIntExtra("flag", FLAG_NORMAL) : FLAG_NORMAL;

        if (flag == FLAG_DISCONNECT) {

            // This path does not touch the daemon thread, so a running keep-alive loop continues
            // until it is stopped separately.
            sendDisconnectRequest();

            returnType = START_NOT_STICKY;

        } else {

            if (cache == null) {
                // 此服务被杀之后再启动，重新初始化相关的参数
                cache = new StateCache();
                cache.init(this);
            }

            // 开启检测任务
            startDaemonThread();

            // Later starts return START_NOT_STICKY, so the system does not recreate the service
            // for them if it is killed.
            if (isFirstRun) {

                Log.d(LOG_TAG, "WifiConnectService onStartCommand START_STICKY");

                isFirstRun = false;

                returnType = START_STICKY;

            } else {

                Log.d(LOG_TAG, "WifiConnectService onStartCommand START_NOT_STICKY");

                returnType = START_NOT_STICKY;
            }

        }

        return returnType;

    }

    @Override
    public void onDestroy() {
        // However the service ends, its daemon stops, as for status 0019.
        if (daemonThread != null) {
            daemonThread.isRunning = false;
            synchronized (WifiConnectService.class) {
                // Notifying wakes the daemon out of its wait, so it sees isRunning false at once
                // instead of after up to fifteen minutes.
                WifiConnectService.class.notify();
            }
        }
        super.onDestroy();
    }

    private void startDaemonThread() {
        // A new thread is created only when none exists or the old one has finished, so repeated
        // start commands do not stack daemons.
        if (daemonThread == null || !daemonThread.isAlive()) {
            daemonThread = new DaemonThread();
            daemonThread.start();
        }
    }

    /**
     * Starts at five minutes, the same as WAIT_INTERVAL_SHORT. The daemon rewrites it on each
     * pass, and it sets the length of the next wait.
     */
    long waitInterval = 300000;
    private static final int WAIT_INTERVAL_SHORT = 5 * 60 * 1000;
    private static final int WAIT_INTERVAL_LONG = 15 * 60 * 1000;

    private class DaemonThread extends Thread {
        boolean isRunning = true;

        /**
         * Waits on the class monitor for waitInterval milliseconds or until notified. An interrupt
         * is only printed, and the loop carries on.
         */
        private void waitForRest() {
            synchronized (WifiConnectService.class) {
                try {
                    WifiConnectService.class.wait(waitInterval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
            Log.d(LOG_TAG, "WifiConnectService DaemonThread start ...");
            // Gives this thread a Looper, so that code run from it which creates a Handler for the
            // current thread does not throw.
            Looper.prepare();

            // The first check happens only after one full initial interval, five minutes after
            // start.
            waitForRest();

            while (isRunning) {

                try {
                    // 判断当前 wifi 是否是 ChinaNet 且网络可达
                    if (HandsetUtil.isConnectedChinaNet(WifiConnectService.this)
                            && PingUtil.isReachable(cache.getPingNetUrl(), 5000)) {
                        Log.d(LOG_TAG, "ready to send heartbeat");
                        // While the session is usable, heartbeats repeat every five minutes;
                        // otherwise the thread rechecks every fifteen minutes.
                        waitInterval = WAIT_INTERVAL_SHORT;
                        sendHeartBeat();

                    } else {

                        waitInterval = WAIT_INTERVAL_LONG;
                        Log.d(LOG_TAG, "ready fail");
                    }
                } catch (Exception e) {
                    Log.w(LOG_TAG, e);
                } finally {

                    // Waiting in finally keeps an exception from turning the loop into a busy
                    // spin.
                    waitForRest();
                }
            }

            Log.d(LOG_TAG, "WifiConnectService DaemonThread stop ...");
        }
    }

    private void sendHeartBeat() {
        // The request is built from the shared cache, so it reflects the account state the cache
        // held at send time.
        DKFServiceHeartBeatRequest heartBeatRequest = new DKFServiceHeartBeatRequest(cache);

        NetworkTask.execute(WifiConnectService.this, heartBeatRequest,
                new INetworkTaskCallback() {
                    @Override
                    public void taskFinished(HttpRequest request, HttpResponse response) {
                        DKFResponse dkfResponse = new DKFResponse(response.getResponseString(), cache);

                        if (dkfResponse.isSuccess()) {
                            // 心跳成功

                            Log.d(LOG_TAG, "send heartbeat success");

                        } else {
                            String statusCode = dkfResponse.getStatusCode();

                            // Status 0019 means the server wants heartbeats to end. The daemon is
                            // stopped and woken so it exits promptly, then the service stops
                            // itself.
                            if (DKFResponse.STATUS_SHOULD_STOP_HEART_BEAT.equals(statusCode)) {

                                Log.d(LOG_TAG, "send heartbeat status code 0019, stop WifiConnectService");

                                if (daemonThread != null ) {
                                    daemonThread.isRunning = false;
                                    synchronized (WifiConnectService.class) {
                                        WifiConnectService.class.notify();
                                    }
                                }

                                stopSelf();

                            } else {

                                Log.d(LOG_TAG, "send heartbeat fail");
                            }

                        }
                    }
                });
    }


    private void sendDisconnectRequest() {

        // The cache is always rebuilt from stored state here, replacing any in-memory one, so the
        // offline request works even when the service has just been created for it.
        cache = new StateCache();
        cache.init(this);

        // 下线请求
        // 执行耗时任务
        DKFAccountStatusRequest request = new DKFAccountStatusRequest(cache, 2, "");
        NetworkTask.execute(WifiConnectService.this, request, new INetworkTaskCallback() {
            @Override
            public void taskFinished(HttpRequest request, HttpResponse response) {

                Log.d(LOG_TAG, "DisconnectRequest, response status = " + response.getStatus());
                // A non-200 reply or any other status code leaves the portal session and Wi-Fi
                // untouched.
                if (response.getStatus() == HttpURLConnection.HTTP_OK) {


                    DKFResponse dkfResponse = new DKFResponse(response.getResponseString(), cache);

                    // 返回错误码有两种
                    // 0000: 成功注销
                    // 0018: 无此在线终端，无需再行注销
                    if (dkfResponse.isSuccess() || "0018".equals(dkfResponse.getStatusCode())) {

                        // 服务端下线成功

                        boolean logout = false;
                        Log.d(LOG_TAG, "logoutPortal start ...");
                        // Tries the portal logout up to three times and stops at the first
                        // success. For example, failure then success means two calls.
                        for (int i = 0; i < 3; i++) {
                            if (!logout) {
                                // 执行下线
                                logout = PortalWebCaller.getInstance().logoutPortal(cache.getAccountCardCode(),
                                        cache.getAccountCardPasswd());
                            } else {
                                break;
                            }
                        }

                        Log.d(LOG_TAG, "logoutPortal, logout = " + logout);

                        // Wi-Fi is turned off even if all three logout attempts failed.
                        HandsetUtil.closeWifi(WifiConnectService.this);

                    }

                }
            }
        });
    }

}
