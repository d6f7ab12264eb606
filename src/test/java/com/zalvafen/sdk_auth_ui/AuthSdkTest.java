/*
 * Tests TysxOA's dialogs and server calls under Robolectric against one AuthServer, made once for
 * the class and able to answer a chosen method with plain text. Each test gets a fresh activity
 * and a loading that must return code 0, then acts as a user would: fields are found by hint in
 * the newest non-progress dialog, and views are clicked by numeric id followed by
 * AppHost.idleFor(0). registerThroughDialog and loginThroughDialog chain those steps, giving later
 * tests an account and a token. Answers are JSON strings whose code field is checked, and dialog
 * checks show as toasts.
 */
package com.zalvafen.sdk_auth_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calnolor.cnlive3.AppHost;
import com.zalvafen.sdk_auth_ui.config.SdkConfig;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import stubs.AuthServer;

@RunWith(RobolectricTestRunner.class)
public class AuthSdkTest {
    /** One server for the class: the SDK fixes its address when its HTTP client is first used. */
    private static AuthServer server;
    /** A method the server answers with plain text and no content type, as a broken proxy might. */
    private static volatile String garbled = "";
    private final TysxOA sdk = new TysxOA();
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AuthServer("app1", "secret1") {
            @Override
            protected void handle(HttpExchange exchange) throws IOException {
                // Wrapping the query in & makes the match exact: for garbled "login",
                // "&a=1&method=login&" contains "&method=login&", but method=loginX would not.
                // With "" only an empty method= matches, so other requests reach the normal
                // handler.
                if (!("&" + exchange.getRequestURI().getRawQuery() + "&").contains("&method=" + garbled + "&")) {
                    super.handle(exchange);
                    return;
                }
                // Status 200, a 4-byte body and no content type; garbledAnswersAreFailures expects
                // the SDK to treat this as failure.
                exchange.sendResponseHeaders(200, 4);
                exchange.getResponseBody().write("busy".getBytes());
                exchange.close();
            }
        };
    }

    @Before
    public void setUp() throws Exception {
        garbled = "";
        AppHost.install();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A failed loading fails the test here, before any of its own steps.
        assertEquals(0, new JSONObject(sdk.loading(activity, "dev1", "app1", "secret1", server.url(), "ch1")).getInt("code"));
    }

    /**
     * Returns the first match depth first, or null when none; tests use null to tell which page a
     * dialog shows.
     */
    private static EditText field(View root, String hint) {
        if (root instanceof EditText && hint.contentEquals(((EditText) root).getHint())) return (EditText) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = field(((ViewGroup) root).getChildAt(i), hint);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The SDK's dialog shown last, passing over the progress dialogs of its requests. */
    private static View dialogView() {
        // Searched newest first, so the last dialog opened wins and request ProgressDialogs are
        // skipped; none at all fails the test.
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!(shown.get(i) instanceof ProgressDialog)) return shown.get(i).getWindow().getDecorView();
        }
        throw new AssertionError("no dialog");
    }

    private static void fill(String hint, String text) {
        field(dialogView(), hint).setText(text);
    }

    private static void click(int id) {
        dialogView().findViewById(id).performClick();
        AppHost.idleFor(0);
    }


    /**
     * Opens a new login dialog and returns the callback's raw JSON; 2000014 is clicked only when
     * remember is true, before login 1000012.
     */
    private String loginThroughDialog(String account, String password, boolean remember) throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        sdk.login(activity, "", "dev1", "app1", "secret1", result::set);
        fill("用户名", account);
        fill("密码", password);
        if (remember) click(2000014);
        click(1000012);
        AppHost.waitFor("login", () -> result.get() != null);
        return result.get();
    }

    /**
     * Goes to the register page (1000020), asks for a code (1000021), waits for the server to hold
     * it, then fills the form and submits (1000022); the answer arrives through the login callback
     * and must be code 0.
     */
    private void registerThroughDialog(String phone, String password) throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        sdk.login(activity, "", "dev1", "app1", "secret1", result::set);
        click(1000020);
        fill("电信手机号码/邮箱帐户", phone);
        click(1000021);
        AppHost.waitFor("the texted code", () -> server.textedCode(phone) != null);
        fill("密码", password);
        fill("确认密码", password);
        fill("验证码", server.textedCode(phone));
        click(1000022);
        AppHost.waitFor("register and login", () -> result.get() != null);
        assertEquals(0, new JSONObject(result.get()).getInt("code"));
    }

    @Test
    public void loadingRefusesAnotherAppsSecret() throws Exception {
        // The right app id with a wrong secret gives 1001.
        assertEquals(1001, new JSONObject(sdk.loading(activity, "dev1", "app1", "wrong", server.url(), "ch1")).getInt("code"));
    }

    @Test
    public void registerCheckThenLoginRemembersTheAccountAndLogoutEndsTheSession() throws Exception {
        sdk.login(activity, "", "dev1", "app1", "secret1", r -> { });
        click(1000012);
        assertEquals("输入项不能为空！", ShadowToast.getTextOfLatestToast());
        click(1000020);
        fill("电信手机号码/邮箱帐户", "13812345678");
        // 13812345678 is refused when asking for a code, per the toast not a China Telecom number;
        // the register click then stops at the password mismatch toast.
        click(1000021);
        assertEquals("电信手机号码错误，请重新输入!", ShadowToast.getTextOfLatestToast());
        fill("密码", "secret12");
        fill("确认密码", "secret13");
        fill("验证码", "000000");
        click(1000022);
        assertEquals("两次输入密码不一致,请重新输入！", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);

        registerThroughDialog("18912345678", "secret12");
        // A wrong password gives 1002.
        String wrong = loginThroughDialog("18912345678", "nope123", false);
        assertEquals(1002, new JSONObject(wrong).getInt("code"));
        // Remember is on, so the next login dialog should come up with the account filled in.
        JSONObject ok = new JSONObject(loginThroughDialog("18912345678", "secret12", true));
        assertEquals(0, ok.getInt("code"));

        sdk.login(activity, "", "dev1", "app1", "secret1", r -> { });
        assertEquals("18912345678", field(dialogView(), "用户名").getText().toString());
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
        // A name stored as it is (encryption once failed) is shown as it is.
        activity.getSharedPreferences(SdkConfig.PREFS_NAME, 0).edit().putString(SdkConfig.KEY_USERNAME, "plain@example.com").commit();
        sdk.login(activity, "", "dev1", "app1", "secret1", r -> { });
        assertEquals("plain@example.com", field(dialogView(), "用户名").getText().toString());
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);

        String token = ok.getString("token");
        // Logout succeeds once; the same token then gives 1005.
        assertEquals(0, new JSONObject(sdk.logout(token, "dev1", "app1", "secret1")).getInt("code"));
        assertEquals(1005, new JSONObject(sdk.logout(token, "dev1", "app1", "secret1")).getInt("code"));
    }

    @Test
    public void garbledAnswersAreFailures() throws Exception {
        List<String> results = new ArrayList<>();
        sdk.login(activity, "", "dev1", "app1", "secret1", results::add);
        click(1000020);
        // Only sendVerifyCode requests get "busy", so the code request fails and the toast carries
        // 980.
        garbled = "sendVerifyCode";
        fill("电信手机号码/邮箱帐户", "18900000004");
        click(1000021);
        // String.valueOf turns no toast yet into "null", so the condition stays false without
        // throwing.
        AppHost.waitFor("the send", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("验证码发送"));
        assertEquals("验证码发送失败(980),请稍候再试！", ShadowToast.getTextOfLatestToast());

        // sendVerifyCode is now answered normally and login is garbled; registration goes ahead
        // without a code, and the wait ends on the success toast or any callback.
        garbled = "login";
        fill("电信手机号码/邮箱帐户", "garbled@example.com");
        fill("密码", "first12");
        fill("确认密码", "first12");
        click(1000022);
        AppHost.waitFor("the registration", () -> "注册成功！".equals(ShadowToast.getTextOfLatestToast()) || !results.isEmpty());
        // The garbled login must give no callback, and the dialog must again show a page with the
        // 用户名 (user name) field.
        assertTrue(results.isEmpty());
        assertTrue(field(dialogView(), "用户名") != null);
    }

    /**
     * java.util.Timer names its threads "Timer-" plus a number, so this gathers the live Timer
     * threads.
     */
    private static Set<Thread> timers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    @Test
    public void aSecondTapOnGetCodeKeepsOneCountdown() throws Exception {
        Set<Thread> before = timers();
        sdk.login(activity, "", "dev1", "app1", "secret1", r -> { });
        click(1000020);
        fill("电信手机号码/邮箱帐户", "18900000005");
        click(1000021);
        click(1000021);
        // Timers running before the test are removed; two taps on get code must leave exactly one
        // new Timer thread.
        AppHost.waitFor("one countdown", 5000, () -> { Set<Thread> now = timers(); now.removeAll(before); return now.size() == 1; });
    }

    @Test
    public void forgottenPasswordIsResetWithTheTextedCode() throws Exception {
        registerThroughDialog("18900000001", "first12");
        sdk.login(activity, "", "dev1", "app1", "secret1", r -> { });
        click(1000011);
        fill("电信手机号码", "18900000001");
        click(1000041);
        AppHost.waitFor("the texted code", () -> server.textedCode("18900000001") != null);
        fill("新密码", "second12");
        fill("确认密码", "second12");
        fill("验证码", server.textedCode("18900000001"));
        click(1000042);
        AppHost.waitFor("the reset", () -> "密码重置成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, new JSONObject(loginThroughDialog("18900000001", "second12", false)).getInt("code"));
    }

    @Test
    public void modifyPasswordDialogReportsTheResult() throws Exception {
        registerThroughDialog("18900000002", "first12");
        String token = new JSONObject(loginThroughDialog("18900000002", "first12", false)).getString("token");
        AtomicReference<String> result = new AtomicReference<>();
        // Takes the token from a login; 1000031 submits old and new passwords, and the result
        // comes to the callback as JSON.
        sdk.modifyUserPwd(activity, token, "dev1", "app1", "secret1", result::set);
        fill("旧密码", "first12");
        fill("新密码", "third123");
        fill("确认密码", "third123");
        click(1000031);
        AppHost.waitFor("the change", () -> result.get() != null);
        assertEquals(0, new JSONObject(result.get()).getInt("code"));
        assertEquals(0, new JSONObject(loginThroughDialog("18900000002", "third123", false)).getInt("code"));
    }

    @Test
    public void purchasesStayUnpaidAndSubscribeReturnsAnOrderPerProduct() throws Exception {
        registerThroughDialog("18900000003", "first12");
        String token = new JSONObject(loginThroughDialog("18900000003", "first12", false)).getString("token");
        // Before any purchase, authorize and getPlayInfo give 709997, the subscription list is
        // empty and unSubscribe gives 709998.
        assertEquals(709997, new JSONObject(sdk.authorize(token, "dev1", "app1", "secret1", "p1", "c1")).getInt("code"));
        assertEquals(709997, new JSONObject(sdk.getPlayInfo(token, "dev1", "app1", "secret1", "1", "p1", "c1")).getInt("code"));
        assertEquals(0, new JSONObject(sdk.getUserSubscribe(token, "dev1", "app1", "secret1")).getJSONArray("subscriptions").length());
        assertEquals(709998, new JSONObject(sdk.unSubscribe(token, "dev1", "app1", "secret1", "p1", "s1")).getInt("code"));

        // The answer's infos array holds two entries here; each info is key="value" pairs joined
        // by &.
        JSONObject order = new JSONObject(sdk.subscribe(token, "dev1", "app1", "secret1", "p1", "c1", "1", "2088", "pay@example.com", "http://notify.example/n"));
        JSONArray infos = order.getJSONArray("infos");
        assertEquals(2, infos.length());
        String info = infos.getJSONObject(0).getString("info");
        assertTrue(info, info.startsWith("partner=\"2088\"&seller=\"pay@example.com\"&out_trade_no=\"T"));
        // total_fee comes back as "15.00" and notify_url echoes the passed URL, followed by a sign
        // field.
        assertTrue(info, info.contains("&total_fee=\"15.00\"&notify_url=\"http://notify.example/n\"&sign=\""));
    }
}
