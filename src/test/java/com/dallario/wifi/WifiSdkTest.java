/*
 * Drives the ChinaNetWifi singleton under Robolectric against the WifiServer from
 * WifiHost.server(), with an activity from WifiHost.app(server). WifiHost.newProcess() runs before
 * each test, in tearDown, and between the daemon test's phases before each further onResume.
 * Asynchronous answers land in an AtomicReference or a Callback and are awaited with
 * AppHost.waitFor on a condition. The tests cover the daemon thread's start, wait and end, SMS
 * codes with expiry, member registration and orders, ad caching in AdUtils, and return-code texts.
 */
package com.dallario.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calnolor.cnlive3.AppHost;
import com.dallario.wifi.ad.AdUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import stubs.WifiServer;

@RunWith(RobolectricTestRunner.class)
public class WifiSdkTest {
    private WifiServer server;
    private Activity activity;
    /**
     * Taken from getInstance() when the test object is built, so before setUp and its newProcess()
     * call run.
     */
    private final ChinaNetWifi wifi = ChinaNetWifi.getInstance();
    /**
     * The same log goes to every onResume; the daemon test checks it with has() for the run-loop
     * message.
     */
    private final WifiHost.Log log = new WifiHost.Log();

    /** The app's callback: auto scan on or off, every event noted. */
    static class Callback implements IChinaNetWifiCallback {
        final boolean autoScan;
        /**
         * Copy-on-write, so events can be added from any thread while another thread iterates the
         * list.
         */
        final java.util.List<String> events = new java.util.concurrent.CopyOnWriteArrayList<>();

        Callback(boolean autoScan) {
            this.autoScan = autoScan;
        }

        public void onConnectSuccess() { events.add("connectSuccess"); }
        public void onDisconnectSuccess() { events.add("disconnectSuccess"); }
        public void onDisconnectError(String info) { events.add("disconnectError " + info); }
        public void onConnectError(int code) { events.add("connectError " + code); }
        public void onConnectProgress(int state, String info) { events.add("progress " + state + " " + info); }
        public void onConnected(long time) { events.add("connected " + time); }
        public void onDisconnectUnexpectedly() { events.add("disconnectUnexpectedly"); }
        public void chinaNetFound() { events.add("chinaNetFound"); }
        public void airplaneModeDetected() { events.add("airplane"); }
        /**
         * Returning false is how the tests keep the daemon from starting, even after a validated
         * phone.
         */
        public boolean isAutoScanEnabled() { return autoScan; }
        public boolean isGoOn() { return true; }
    }

    @Before
    public void setUp() throws Exception {
        WifiHost.newProcess();
        server = WifiHost.server();
        activity = WifiHost.app(server);
    }

    @After
    public void tearDown() throws Exception {
        // newProcess runs while the server is still up; setUp makes a fresh server for the next
        // test.
        WifiHost.newProcess();
        server.stop();
    }

    /**
     * Matches any live thread whose class name ends in ChinaNetWifi$DaemonThread, so no reference
     * to the thread is needed; getAllStackTraces lists only live threads.
     */
    private static boolean daemonAlive() {
        return Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.isAlive() && t.getClass().getName().endsWith("ChinaNetWifi$DaemonThread"));
    }

    @Test
    public void resumeStartsTheDaemonWhenAllowedAndPauseAndDestroyStopIt() throws Exception {
        // Auto scan is on, but no phone is validated yet, so no daemon may start.
        wifi.onResume(activity, new Callback(true), "pwd", log);
        assertFalse("no daemon before the SMS check", daemonAlive());
        // The rest of the test expects this validation to outlast the newProcess calls that
        // follow.
        WifiHost.validate(wifi, server, "18900000000");

        WifiHost.newProcess();
        wifi.onResume(activity, new Callback(false), "pwd", log);
        assertFalse("the callback keeps auto scan off", daemonAlive());
        WifiHost.newProcess();
        wifi.onResume(activity, new Callback(true), "pwd", log);
        // Waits for the run-loop message rather than checking the thread at once.
        AppHost.waitFor("the daemon", () -> log.has("during daemon run loop"));
        assertTrue(daemonAlive());

        wifi.onPause(activity);
        // new File(dir, "") names the files directory itself, so this asserts it exists after the
        // pause.
        assertTrue(new File(activity.getFilesDir(), "").exists());
        // After onPause the daemon is expected to stay alive in TIMED_WAITING, as in a timed sleep
        // or wait; destroy() then ends it.
        AppHost.waitFor("the daemon to wait", () -> Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getClass().getName().endsWith("ChinaNetWifi$DaemonThread") && t.getState() == Thread.State.TIMED_WAITING));
        wifi.destroy();
        AppHost.waitFor("the daemon's end", () -> !daemonAlive());
    }

    @Test
    public void smsCodeValidatesOnlyWhenRightAndFresh() throws Exception {
        wifi.onResume(activity, new Callback(false), "pwd", log);
        AtomicReference<String> result = new AtomicReference<>();
        // Success and failure both set result, so the wait ends either way; the code is read back
        // from the server's record.
        wifi.getSmsValidationCode("18900000001", "pwd", new ISmsValidationCodeCallback() {
            public void onSuccess() { result.set("ok"); }
            public void onFail(String message) { result.set(message); }
        });
        AppHost.waitFor("the code", () -> result.get() != null);
        String code = server.textedCode("18900000001");
        // A code sure to differ from the real one: a real "000000" is tried as "111111", any other
        // as "000000".
        assertFalse(wifi.validateSms("000000".equals(code) ? "111111" : "000000"));
        // Ages the stored code by 91000, past the 90 s the message names, so the right code must
        // now fail.
        WifiHost.age(wifi, 91000);
        assertFalse("expired after 90 s", wifi.validateSms(code));

        result.set(null);
        wifi.getSmsValidationCode("18900000001", "pwd", new ISmsValidationCodeCallback() {
            public void onSuccess() { result.set("ok"); }
            public void onFail(String message) { result.set(message); }
        });
        AppHost.waitFor("a new code", () -> result.get() != null);
        assertTrue(wifi.validateSms(server.textedCode("18900000001")));
    }

    @Test
    public void memberRegisterAndOrderAnswerAlreadyTheSecondTimeAndAnUnpaidOrderIsRefused() throws Exception {
        wifi.onResume(activity, new Callback(false), "pwd", log);
        AtomicReference<String> result = new AtomicReference<>();
        IMemberRegisterCallback register = new IMemberRegisterCallback() {
            public void onSuccess() { result.set("registered"); }
            public void onFail(String message) { result.set(message); }
            public void onRegisterAlready() { result.set("already"); }
        };
        // result is read right after the call, so before SMS validation the refusal,
        // codeMessage(18), is expected synchronously.
        wifi.dkf_memberRegister("m1", "18900000002", "pwd", register);
        assertEquals(wifi.codeMessage(18), result.get());

        WifiHost.validate(wifi, server, "18900000002");
        for (String expected : new String[]{"registered", "already"}) {
            result.set(null);
            wifi.dkf_memberRegister("m1", "18900000002", "pwd", register);
            AppHost.waitFor("register", () -> result.get() != null);
            assertEquals(expected, result.get());
        }
        IMemberOrderPackageCallback order = new IMemberOrderPackageCallback() {
            public void orderedAlready() { result.set("already"); }
            public void onSuccess() { result.set("ordered"); }
            public void onFail(String message) { result.set(message); }
        };
        // Unpaid, the order is refused with "订单未支付" (order not paid); after m1 is added to the
        // server's paid set it succeeds, and a third order reports orderedAlready.
        for (String expected : new String[]{"订单未支付", "ordered", "already"}) {
            if (expected.equals("ordered")) server.paid.add("m1");
            result.set(null);
            wifi.dkf_memberOrderPackage("m1", "pwd", order);
            AppHost.waitFor("order", () -> result.get() != null);
            assertEquals(expected, result.get());
        }
    }

    @Test
    public void anAdImageIsCachedOnlyWhenWhollyAndRightlyServed() throws Exception {
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().startsWith("/cut")) {
                exchange.sendResponseHeaders(200, 1000);  // the network drops after 100 bytes
                exchange.getResponseBody().write(new byte[100]);
            } else {
                // A 404 that still carries a body: no file may be kept for it.
                exchange.sendResponseHeaders(404, 9);
                exchange.getResponseBody().write("not found".getBytes());
            }
            exchange.close();
        });
        images.start();
        try {
            String base = "http://127.0.0.1:" + images.getAddress().getPort();
            for (String url : new String[]{base + "/cut/a.jpg", base + "/gone/b.jpg"}) {
                // A short body and a 404 must each leave no cached file for their URL.
                AdUtils.download(activity, url);
                assertFalse(url, AdUtils.fileExist(activity, url));
            }
        } finally {
            images.stop(0);
        }
        // The query string is part of the URL that fileExist is asked about.
        String ad = "http://" + server.hostAndPort() + "/ads/S1?size=50";
        AdUtils.download(activity, ad);
        assertTrue(AdUtils.fileExist(activity, ad));
    }

    @Test
    public void codeMessageNamesTheReturnCodes() {
        // 0 and 6 have fixed texts ("operation succeeded", "no ChinaNet hotspot at present"); 999
        // has none and falls back to "未知错误" (unknown error).
        assertEquals("操作成功", wifi.codeMessage(0));
        assertEquals("当前没有ChinaNet热点", wifi.codeMessage(6));
        assertEquals("未知错误", wifi.codeMessage(999));
    }
}
