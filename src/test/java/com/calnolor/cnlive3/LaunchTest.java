/*
 * Robolectric tests of the app's launch and of its usage probes. Each test reads, through param,
 * the query parameters of probe requests that the shared ContentServer received for
 * app.stats.example and play.stats.example. setUp clears VideoChinaApp.appReady, so the launch
 * must be what sets it again. The tests check the splash text, the start probe and the delayed
 * hand-over to MainActivity. They also check the end probe sent when the process leaves the
 * foreground, and that play and app probes share one uid saved under probe_uid.
 */
package com.calnolor.cnlive3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.widget.TextView;

import com.calnolor.cnlive3.application.VideoChinaApp;
import com.calnolor.cnlive3.model.Program;
import com.calnolor.cnlive3.ui.MainActivity;
import com.calnolor.cnlive3.util.HttpRequest;
import com.calnolor.cnlive3.util.SPfUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

import stubs.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
        // appReady is a static field, so it would keep its value from an earlier test in the same
        // process; clearing it lets assertTrue(appReady) after a launch prove that the launch set
        // it.
        VideoChinaApp.appReady = false;
    }

    /**
     * Returns the raw value of the first name=value pair in an &-separated query, or null when
     * none matches. The prefix includes '=', so asking for uid does not match a pair named uidx.
     * Values are not URL-decoded, so pos comes back as spzg%2Fplay%2F.
     */
    private static String param(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return null;
    }

    @Test
    public void launchShowsVersionProbesAndOpensMainAfterDelay() throws Exception {
        ActivityController<? extends Activity> controller = AppHost.launch();
        Activity splash = controller.get();
        assertEquals("V 3.0", ((TextView) splash.findViewById(R.id.splash_text)).getText().toString());
        assertTrue(VideoChinaApp.appReady);
        // Probes arrive asynchronously, so the test polls until the stats host has one, then reads
        // its event id 1300, the same id the second test sees when a new period starts.
        AppHost.waitFor("start probe", () -> !server.probes("app.stats.example").isEmpty());
        assertEquals("1300", param(server.probes("app.stats.example").get(0), "eventid"));

        // Nothing may start while the splash is stopped: 1000 ms before pausing and 1000 ms while
        // stopped pass without a started activity.
        AppHost.idleFor(1000);
        controller.pause().stop();
        AppHost.idleFor(1000);
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        controller.start().resume();
        // After resuming, no activity has started at 1400 ms, and MainActivity has started once
        // 100 ms more have passed, so the hand-over lands between those two checks.
        AppHost.idleFor(1400);
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        AppHost.idleFor(100);
        Activity main = AppHost.follow(splash).get();
        assertTrue(main instanceof MainActivity);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void usePeriodEndsWithElapsedProbeAndNextResumeStartsOne() throws Exception {
        ActivityController<? extends Activity> splash = AppHost.launch();
        AppHost.waitFor("start probe", () -> server.probes("app.stats.example").size() == 1);
        // Backdating the start by 60000 ms makes the period at least a minute long, and the end
        // probe's uri must then report at least 60000.
        VideoChinaApp.startTime = System.currentTimeMillis() - 60000;
        // The user leaves the app: no process of it is in the foreground any more.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                AppHost.app().getPackageName(), 1, null);
        // With its only process marked cached, the shadow ActivityManager reports the app as not
        // in the foreground, and the stop below must then clear appReady and send the end probe.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) AppHost.app().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        splash.pause().stop();
        assertFalse(VideoChinaApp.appReady);
        AppHost.waitFor("end probe", () -> server.probes("app.stats.example").size() == 2);
        String end = server.probes("app.stats.example").get(1);
        // The end probe uses event id 1311 and carries the elapsed milliseconds in its uri
        // parameter.
        assertEquals("1311", param(end, "eventid"));
        assertTrue(Long.parseLong(param(end, "uri")) >= 60000);

        // Coming back after the period closed sends a third probe, a fresh 1300, and sets appReady
        // again.
        splash.start().resume();
        AppHost.waitFor("new period probe", () -> server.probes("app.stats.example").size() == 3);
        assertEquals("1300", param(server.probes("app.stats.example").get(2), "eventid"));
        assertTrue(VideoChinaApp.appReady);
    }

    @Test
    public void probesKeepOneSavedUid() throws Exception {
        Program program = new Program("d1", "cctv1", "综合频道", "live");
        program.setCpid("cp7");
        // With type live, the play probe carries ptype 1, the Program's second argument as vid and
        // its cpid, and the position URL-encoded.
        HttpRequest.sendPlayProbe(AppHost.app(), program, "spzg/play/");
        HttpRequest.sendAppProbe(AppHost.app(), "1107", "hdtv/my/record");
        AppHost.waitFor("two probes", () -> server.probes("play.stats.example").size() == 1
                && server.probes("app.stats.example").size() == 1);
        String play = server.probes("play.stats.example").get(0);
        String app = server.probes("app.stats.example").get(0);
        assertEquals("cctv1", param(play, "vid"));
        assertEquals("1", param(play, "ptype"));
        assertEquals("cp7", param(play, "cpid"));
        assertEquals("spzg%2Fplay%2F", param(play, "pos"));
        // The uid is read from the saved preference. A non-empty value that matches both probes
        // shows that one uid is stored and reused, not made anew for each probe.
        String uid = new SPfUtils(AppHost.app()).getString("probe_uid");
        assertNotEquals("", uid);
        assertEquals(uid, param(play, "uid"));
        assertEquals(uid, param(app, "uid"));
        // Only one request reached the app-stats host, so the play probe went to its own host and
        // nothing was sent twice.
        List<String> probes = server.probes("app.stats.example");
        assertEquals(1, probes.size());
    }
}
