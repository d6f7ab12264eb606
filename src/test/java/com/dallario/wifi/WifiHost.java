package com.dallario.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.calnolor.cnlive3.AppHost;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Collections;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.WifiServer;

/**
 * The host's part for the Wi-Fi SDK: its stand-in servers, the SDK's saved server settings
 * pointed at them, and a new process (the SDK's singleton forgets its state) for each test.
 */
final class WifiHost {
    private WifiHost() {
    }

    static WifiServer server() throws Exception {
        return new WifiServer(Files.readAllBytes(new File("src/main/assets/chinanet_default50.jpg").toPath()));
    }

    /** An activity whose saved SDK settings name the stand-in server for every service. */
    static Activity app(WifiServer server) throws Exception {
        AppHost.install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String key : new String[]{"activate_server", "activate_server_white", "card_manager_server",
                "card_manager_server_white", "heartbeat_server", "ad_server"}) {
            Utils.save(activity, "com.dallario.wifi." + key, server.hostAndPort());
        }
        Utils.save(activity, "com.dallario.wifi.ping_server", "127.0.0.1");
        // No white-listed server here: a name that never resolves, so the card opens over mobile data.
        Utils.save(activity, "com.dallario.wifi.ping_white_name_server", "whitelist.invalid");
        Utils.save(activity, "com.dallario.wifi.redirect_name_server", "http://" + server.hostAndPort() + "/portal/access");
        Utils.save(activity, "com.dallario.wifi.portal_server", "127.0.0.1");
        return activity;
    }

    /** A new process: the SDK's singletons start over, and the daemon thread ends. */
    static void newProcess() throws Exception {
        ChinaNetWifi wifi = ChinaNetWifi.getInstance();
        Field daemonField = ChinaNetWifi.class.getDeclaredField("daemonThread");
        daemonField.setAccessible(true);
        Thread daemon = (Thread) daemonField.get(wifi);
        if (daemon != null) {
            java.lang.reflect.Method stop = daemon.getClass().getDeclaredMethod("setRunning", boolean.class);
            stop.setAccessible(true);
            stop.invoke(daemon, false);
            synchronized (wifi) {
                wifi.notifyAll();
            }
            daemon.join(10000);
        }
        startOver(wifi);
        startOver(com.dallario.wifi.network.portal.PortalWebCaller.getInstance());
        startOver(com.dallario.wifi.ad.AdCacheManager.getInstance());
        Field adCacheRoot = com.dallario.wifi.ad.AdUtils.class.getDeclaredField("adCacheRoot");
        adCacheRoot.setAccessible(true);
        adCacheRoot.set(null, null);
    }

    /** Gives a singleton the fields of a newly made one. */
    private static void startOver(Object singleton) throws Exception {
        java.lang.reflect.Constructor<?> constructor = singleton.getClass().getDeclaredConstructor();
        constructor.setAccessible(true);
        Object fresh = constructor.newInstance();
        for (Field field : singleton.getClass().getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers())) continue;
            field.setAccessible(true);
            field.set(singleton, field.get(fresh));
        }
    }

    /**
     * The phone's radios as Android would run them: Wi-Fi and mobile data switch as the SDK asks,
     * the ChinaNet hotspot is in range and joined once the SDK enables its network, and every
     * step sends the broadcasts that tell apps of the current state.
     */
    static final class Device {
        private final Context context;
        private final WifiManager wifi;
        private final ConnectivityManager connectivity;
        private final TelephonyManager telephony;

        Device(Context context) {
            this.context = context;
            wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            shadowOf(wifi).setScanResults(Collections.singletonList(
                    ShadowScanResult.newInstance("ChinaNet", "00:11:22:33:44:55", "", -50, 2412)));
            step();
        }

        boolean joinedChinaNet() {
            Pair<Integer, Boolean> enabled = shadowOf(wifi).getLastEnabledNetwork();
            if (!wifi.isWifiEnabled() || enabled == null) return false;
            WifiConfiguration config = shadowOf(wifi).getWifiConfiguration(enabled.first);
            return config != null && "\"ChinaNet\"".equals(config.SSID);
        }

        /**
         * Runs the app until the condition holds, the radios changing state about twice a second
         * as a phone's do; the SDK's daemon steps every 5 to 15 s, so this may take a minute.
         */
        void waitFor(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
            long[] lastStep = {0};
            AppHost.waitFor(what, 90000, () -> {
                if (System.currentTimeMillis() - lastStep[0] >= 500) {
                    lastStep[0] = System.currentTimeMillis();
                    step();
                }
                return condition.getAsBoolean();
            });
        }

        void step() {
            boolean joined = joinedChinaNet();
            boolean mobile = !wifi.isWifiEnabled() && telephony.isDataEnabled();
            WifiInfo info = ShadowWifiInfo.newInstance();
            if (joined) {
                shadowOf(info).setSSID("ChinaNet");
                try {
                    shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
            shadowOf(wifi).setConnectionInfo(info);
            NetworkInfo wifiNet = ShadowNetworkInfo.newInstance(joined ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, joined);
            NetworkInfo mobileNet = ShadowNetworkInfo.newInstance(mobile ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, mobile);
            shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiNet);
            shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileNet);
            shadowOf(connectivity).setActiveNetworkInfo(joined ? wifiNet : mobile ? mobileNet : null);
            context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            if (wifi.isWifiEnabled()) {
                context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            }
        }
    }

    /** Asks for the SMS code and enters the one texted to the phone, as its owner does. */
    static void validate(ChinaNetWifi wifi, WifiServer server, String phone) throws Exception {
        java.util.concurrent.atomic.AtomicReference<String> result = new java.util.concurrent.atomic.AtomicReference<>();
        wifi.getSmsValidationCode(phone, "pwd", new ISmsValidationCodeCallback() {
            public void onSuccess() { result.set("ok"); }
            public void onFail(String message) { result.set(message); }
        });
        AppHost.waitFor("the code", () -> result.get() != null);
        if (!"ok".equals(result.get()) || !wifi.validateSms(server.textedCode(phone))) {
            throw new AssertionError("SMS check failed: " + result.get());
        }
    }

    /** Lets the given time pass for the SMS code the SDK holds. */
    static void age(ChinaNetWifi wifi, long millis) throws Exception {
        Field cacheField = ChinaNetWifi.class.getDeclaredField("cache");
        cacheField.setAccessible(true);
        Object cache = cacheField.get(wifi);
        Field time = StateCache.class.getDeclaredField("smsValidationCodeTime");
        time.setAccessible(true);
        time.setLong(cache, time.getLong(cache) - millis);
    }

    /** Collects what the SDK logs. */
    static class Log implements ILogger {
        final List<String> lines = new CopyOnWriteArrayList<>();

        @Override
        public void log(String msg) {
            lines.add(msg);
        }

        boolean has(String part) {
            return lines.stream().anyMatch(l -> l.contains(part));
        }
    }
}
