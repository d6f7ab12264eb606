package com.calnolor.cnlive3;

import android.app.Activity;
import android.widget.ListView;

import com.calnolor.cnlive3.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric as host (README: the start command): launches the manifest's
 * launcher activity against the replacement server, follows the splash to the main screen and saves
 * a PNG of each screen under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        AppHost.server();
        Activity splash = AppHost.launch().get();
        System.out.println("screen: " + AppHost.screenshot(splash, "1-splash"));
        AppHost.idleFor(1500);
        final Activity main = AppHost.follow(splash).get();
        AppHost.waitFor("the channel page", () -> ((ListView) main.findViewById(android.R.id.list)).getAdapter().getCount() > 3);
        Thread.sleep(1500);
        AppHost.idleFor(100);
        System.out.println("screen: " + AppHost.screenshot(main, "2-main"));
        if (!(main instanceof MainActivity)) throw new AssertionError("main screen not reached: " + main);
    }
}
