/*
 * Prints each raw answer instead of asserting, so its output is read by eye. The dialog's register
 * page is reached by view id, and its fields are filled by hint through type(). Only the login
 * callback is awaited; its JSON carries the token that each later call takes, and those calls
 * return their answers directly.
 */
package com.zalvafen.sdk_auth_ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calnolor.cnlive3.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import stubs.AuthServer;

/**
 * The account SDK as an app drives it (README: mvn -B test -Dtest=AuthExample), against the
 * stand-in server: loading, an account registered and logged in through the SDK's dialog, then
 * the purchase calls, each answer printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthExample {

    /**
     * Depth first, every EditText under root whose hint equals hint gets the text; several matches
     * all get it, and no match changes nothing.
     */
    private static void type(View root, String hint, String text) {
        if (root instanceof EditText && hint.contentEquals(((EditText) root).getHint())) ((EditText) root).setText(text);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) type(((ViewGroup) root).getChildAt(i), hint, text);
        }
    }

    @Test
    public void run() throws Exception {
        AuthServer server = new AuthServer("demo-app", "demo-secret");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TysxOA sdk = new TysxOA();
        // Passes the AuthServer's url with the same app id and secret the server was created with.
        System.out.println("loading: " + sdk.loading(activity, "device-1", "demo-app", "demo-secret", server.url(), "demo"));

        AtomicReference<String> login = new AtomicReference<>();
        sdk.login(activity, "", "device-1", "demo-app", "demo-secret", login::set);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(1000020).performClick();  // the register page
        // The register click changes the same dialog, so its window's decor view holds the
        // register fields.
        View page = dialog.getWindow().getDecorView();
        type(page, "电信手机号码/邮箱帐户", "viewer@example.com");
        type(page, "密码", "demo123");
        type(page, "确认密码", "demo123");
        page.findViewById(1000022).performClick();   // register, then log in
        AppHost.waitFor("login", () -> login.get() != null);
        System.out.println("login: " + login.get());

        // The login answer is JSON; its token is what authorize, subscribe, getPlayInfo and logout
        // take.
        String token = new org.json.JSONObject(login.get()).getString("token");
        System.out.println("authorize: " + sdk.authorize(token, "device-1", "demo-app", "demo-secret", "monthly", "c1"));
        System.out.println("subscribe: " + sdk.subscribe(token, "device-1", "demo-app", "demo-secret", "monthly", "c1", "1",
                "2088000000000000", "pay@example.com", "http://notify.example/alipay"));
        System.out.println("getPlayInfo: " + sdk.getPlayInfo(token, "device-1", "demo-app", "demo-secret", "1", "monthly", "c1"));
        System.out.println("logout: " + sdk.logout(token, "device-1", "demo-app", "demo-secret"));
        server.stop();
    }
}
