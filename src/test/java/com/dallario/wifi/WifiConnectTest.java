/*
 * Robolectric tests of the ChinaNetWifi SDK's connect, disconnect, heartbeat, ad and service
 * flows, run against a WifiServer and a simulated WifiHost.Device. Each test begins from reset
 * singletons with the SMS check already passed. Results are read from the callback's event strings
 * and the logger's lines, and every wait steps the device's radio state. Private steps such as
 * heartBeat and the service's daemon wait are driven directly, by reflection and by notifying the
 * monitor the daemon waits on.
 */
package com.dallario.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.dallario.wifi.ad.AdView;

import com.calnolor.cnlive3.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import stubs.WifiServer;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectTest {
    private WifiServer server;
    private Activity activity;
    private WifiHost.Device device;
    /**
     * The singleton outlives each test, so setUp and tearDown reset its fields and stop its daemon
     * through WifiHost.newProcess.
     */
    private final ChinaNetWifi wifi = ChinaNetWifi.getInstance();
    /**
     * Collects the SDK's log lines, which the location check reads and connect adds to its failure
     * message.
     */
    private final WifiHost.Log log = new WifiHost.Log();
    private final WifiSdkTest.Callback callback = new WifiSdkTest.Callback(true);

    @Before
    public void setUp() throws Exception {
        WifiHost.newProcess();
        server = WifiHost.server();
        activity = WifiHost.app(server);
        device = new WifiHost.Device(activity);
        wifi.onResume(activity, callback, "pwd", log);
        // Every test therefore starts with this number's texted code already accepted.
        WifiHost.validate(wifi, server, "18900000009");
        wifi.onResume(activity, callback, "pwd", log);
    }

    @After
    public void tearDown() throws Exception {
        WifiHost.newProcess();
        server.stop();
    }

    /**
     * Waits through the device so the radios keep changing state while the condition is polled.
     */
    private void waitFor(String what, java.util.function.BooleanSupplier condition) throws Exception {
        device.waitFor(what, condition);
    }

    /**
     * Events are matched by prefix because some carry trailing values, such as "connected 59" or
     * "connectError 8".
     */
    private boolean heard(String event) {
        return callback.events.stream().anyMatch(e -> e.startsWith(event));
    }

    /**
     * On a timeout the assertion is rethrown with every callback event and log line, so the
     * message shows how far the flow got.
     */
    private void connect() throws Exception {
        wifi.connect(1, "pwd", "m9");
        try {
            waitFor("connected", () -> heard("connectSuccess"));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ": " + callback.events + " " + log.lines, e);
        }
    }

    @Test
    public void connectOpensACardOverMobileJoinsChinaNetAndLogsIntoThePortal() throws Exception {
        connect();
        assertEquals(1, server.count("AccountOpenServlet"));
        assertTrue(server.online);
        assertTrue(device.joinedChinaNet());
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(WifiConnectService.class.getName(), service.getComponent().getClassName());
        // The time left may be reported as 59 or 60, depending on whether a minute passes during
        // the wait, so both are accepted.
        waitFor("the time left", () -> heard("connected 59") || heard("connected 60"));

        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(31.25);
        here.setLongitude(121.5);
        LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The location is simulated only after the SDK has registered for network-provider
        // updates; sent earlier, it would reach no listener.
        waitFor("the location request", () -> !shadowOf(location).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
        shadowOf(location).simulateLocation(here);
        waitFor("the location", () -> log.lines.contains("location: 31.25,121.5"));
    }

    @Test
    public void theAccountGoesOnlyToALoginAddressOnThePortal() throws Exception {
        // The saved portal host no longer matches the login address, so the connection must fail
        // without any /portal/login request reaching the server.
        Utils.save(activity, "com.dallario.wifi.portal_server", "ct10000.com");
        wifi.connect(1, "pwd", "m9");
        waitFor("the failed login", () -> heard("connectError"));
        assertFalse(server.requests.stream().anyMatch(r -> r.path.equals("/portal/login")));
    }

    @Test
    public void aPackageCardNeedsAPaidOrder() throws Exception {
        // With card type 2 and an account that never ordered, the connection must end in error
        // code 8 and the portal must stay offline.
        wifi.connect(2, "pwd", "never-ordered");
        waitFor("the refusal", () -> heard("connectError"));
        assertTrue(callback.events.toString(), heard("connectError 8"));
        assertFalse(server.online);
    }

    @Test
    public void whenTheServerNoLongerHoldsTheCardTheHeartbeatDisconnects() throws Exception {
        connect();
        server.cardMinutes = 0;  // the card's time runs out on the server
        // heartBeat is private, so it is invoked directly instead of waiting for the daemon's
        // interval.
        java.lang.reflect.Method heartBeat = ChinaNetWifi.class.getDeclaredMethod("heartBeat");
        heartBeat.setAccessible(true);
        heartBeat.invoke(wifi);  // as the daemon does every heartbeatF minutes
        waitFor("disconnected", () -> !device.joinedChinaNet());
        assertTrue(server.requests.stream().anyMatch(r -> r.path.endsWith("AccountStatusServlet")
                && "2".equals(r.fields.get("cardStatus"))));
        assertFalse(server.online);
    }

    @Test
    public void whileConnectedAnAdIsFetchedShownTappedAndReported() throws Exception {
        AdView adView = new AdView(activity);
        activity.setContentView(adView);
        adView.setParameters(AdView.AdDisplayMode.Banner, "S1");
        WebView web = (WebView) adView.getChildAt(0);
        // Before any ad is fetched, the banner shows the default image bundled in the assets.
        assertEquals("file:///android_asset/chinanet_default50.jpg", shadowOf(web).getLastLoadedUrl());
        wifi.setAdView(adView);
        connect();
        // The ad counts as shown once the web view loads from the ad cache path, not when the
        // order request is made.
        waitFor("an ad", () -> server.count("AdOrderServlet") > 0
                && String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("chinanet_ad_cache"));
        // A touch at (5, 5) must open the click URL for slot S1 in a new activity.
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals("http://" + server.hostAndPort() + "/click/S1",
                shadowOf(activity).getNextStartedActivity().getData().toString());
        // The ad report is awaited after destroy and must carry adCode ADS1 and content 1.
        wifi.destroy();
        waitFor("the ad report", () -> server.requests.stream().anyMatch(r -> r.path.endsWith("AdPayBackServlet")
                && "ADS1".equals(r.fields.get("adCode")) && "1".equals(r.fields.get("content"))));
    }

    @Test
    public void disconnectReportsLogsOutAndTurnsWifiOff() throws Exception {
        // Disconnecting before any connection fails at once, so this is asserted without a wait.
        wifi.disconnect("pwd");
        assertTrue("only while connected", heard("disconnectError"));
        connect();
        wifi.disconnect("pwd");
        waitFor("disconnected", () -> heard("disconnectSuccess"));
        assertTrue(server.requests.stream().anyMatch(r -> r.path.endsWith("AccountStatusServlet")
                && "2".equals(r.fields.get("cardStatus"))));
        assertFalse(server.online);
        assertFalse(device.joinedChinaNet());
    }

    @Test
    public void theServiceSendsHeartbeatsStopsForAClosedCardAndDisconnectsRemotely() throws Exception {
        connect();
        Intent start = shadowOf(activity).getNextStartedService();
        // Building the service from the captured start intent runs its onStartCommand, which
        // starts the daemon thread.
        WifiConnectService service = Robolectric.buildService(WifiConnectService.class, start).create().startCommand(0, 1).get();
        // The daemon is found by class name among the live threads; TIMED_WAITING means it is in
        // its timed wait between heartbeats.
        AppHost.waitFor("the service's daemon", () -> Thread.getAllStackTraces().keySet().stream().anyMatch(t ->
                t.getClass().getName().endsWith("WifiConnectService$DaemonThread") && t.getState() == Thread.State.TIMED_WAITING));
        // Notifying on the service class wakes the daemon early, as if its wait had run out.
        synchronized (WifiConnectService.class) {
            WifiConnectService.class.notifyAll();  // its five minutes pass
        }
        waitFor("a heartbeat", () -> server.count("AccountHeartBeatProcessServlet") > 0);
        server.cardMinutes = 0;  // the card's time runs out on the server
        synchronized (WifiConnectService.class) {
            WifiConnectService.class.notifyAll();  // the next five minutes pass
        }
        waitFor("the service to stop for a closed card", () -> shadowOf(service).isStoppedBySelf());
        // Exactly two heartbeats are expected: the first, and the one that found the card closed
        // and stopped the service.
        assertEquals(2, server.count("AccountHeartBeatProcessServlet"));

        // The remote disconnect starts the service with flag 2, and running that command logs the
        // account out of the portal.
        wifi.disconnectRemotely("pwd");
        Intent remote = shadowOf(activity).getNextStartedService();
        assertEquals(2, remote.getIntExtra("flag", 0));
        Robolectric.buildService(WifiConnectService.class, remote).create().startCommand(0, 2);
        waitFor("logged out", () -> !server.online);
    }
}
