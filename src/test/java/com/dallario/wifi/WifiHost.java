package com.dallario.wifi;

import android.app.Activity;

import com.calnolor.cnlive3.AppHost;

import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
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
        for (String key : new String[]{"activate_server", "card_manager_server", "heartbeat_server", "ad_server",
                "ping_server", "redirect_name_server"}) {
            Utils.save(activity, "com.dallario.wifi." + key, server.hostAndPort());
        }
        return activity;
    }

    /** A new process: the singleton's state is gone, and its daemon thread ended. */
    static void newProcess() throws Exception {
        ChinaNetWifi wifi = ChinaNetWifi.getInstance();
        for (Field field : ChinaNetWifi.class.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) continue;
            field.setAccessible(true);
            if (field.getName().equals("daemonThread") && field.get(wifi) != null) {
                ((Thread) field.get(wifi)).interrupt();
            }
            field.set(wifi, null);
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
