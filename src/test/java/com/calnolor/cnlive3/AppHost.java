package com.calnolor.cnlive3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubs.ContentServer;

/**
 * The host's part, as Android's launcher and installer do it: the replacement server on a copy of
 * stubs/content, the manifest's permissions granted, activities started and the main looper run.
 */
public final class AppHost {
    public static final File CONTENT = new File("stubs/content");
    private static ContentServer server;
    private static File root;

    private AppHost() {
    }

    /** The replacement server, started once; each call starts from a fresh copy of the content. */
    public static synchronized ContentServer server() throws IOException {
        if (server == null) {
            root = Files.createTempDirectory("content").toFile();
            server = new ContentServer(root, 80).start();
        }
        reset();
        return server;
    }

    private static void reset() throws IOException {
        try (Stream<Path> files = Files.walk(root.toPath())) {
            files.sorted((a, b) -> b.compareTo(a)).filter(p -> !p.equals(root.toPath())).forEach(p -> p.toFile().delete());
        }
        try (Stream<Path> files = Files.walk(CONTENT.toPath())) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = root.toPath().resolve(CONTENT.toPath().relativize(from));
                if (Files.isDirectory(from)) Files.createDirectories(to);
                else Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        server.requests.clear();
    }

    /** Writes (or replaces) a file the server gives out at http://HOST/PATH. */
    public static void serve(String host, String path, String text) throws IOException {
        File file = new File(new File(root, host), path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    /** Removes a file the server gives out, so it answers 404. */
    public static void unserve(String host, String path) {
        new File(new File(root, host), path).delete();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants what the manifest asks for, as an install does, on a phone with an IMEI. */
    public static void install() throws PackageManager.NameNotFoundException {
        Application app = app();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    /** Starts the manifest's MAIN/LAUNCHER activity as the launcher does. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        install();
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    /** Creates, starts and resumes the activity an intent names. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        // The manifest's screenOrientation, which Android applies and Robolectric leaves out.
        try {
            int orientation = app().getPackageManager().getActivityInfo(intent.getComponent(), 0).screenOrientation;
            if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                controller.get().setRequestedOrientation(orientation);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        return controller.start().postCreate(null).resume().visible();
    }

    /** Starts the activity the given one asked for last, or fails. */
    public static ActivityController<? extends Activity> follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("no activity was started from " + from);
        return start(next);
    }

    /** Runs the main looper's clock on by the given time. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs a second of display frames for a view that animates by scrolling (a drawer). */
    public static void frames(View view) {
        for (int i = 0; i < 60; i++) {
            view.computeScroll();
            idleFor(16);
        }
    }

    /** Runs the main looper until the condition holds (answers come from other threads), or fails. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        waitFor(what, 30000, condition);
    }

    /** As waitFor, with the given limit in milliseconds. */
    public static void waitFor(String what, long limit, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + limit;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** Saves what the activity's window shows as target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
