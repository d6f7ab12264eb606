/*
 * Runs the SDK end to end in one test and prints each result instead of asserting, so it fails
 * only if a wait times out or a call throws. Each asynchronous request reports into one shared
 * AtomicReference, which is polled until set and then cleared for the next step.
 */
package com.dallario.wifi;

import android.app.Activity;

import com.calnolor.cnlive3.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import stubs.WifiServer;

/**
 * The Wi-Fi SDK as an app drives it (README: mvn -B test -Dtest=WifiExample), against the
 * stand-in servers and a simulated phone: SMS check, member register and package order, then
 * connect to ChinaNet and disconnect, each step printed.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiExample {

    @Test
    public void run() throws Exception {
        WifiServer server = WifiHost.server();
        Activity activity = WifiHost.app(server);
        WifiHost.Device phone = new WifiHost.Device(activity);
        // Prints each progress state, then passes it on so the events list still records it for
        // the waits below.
        WifiSdkTest.Callback callback = new WifiSdkTest.Callback(true) {
            @Override
            public void onConnectProgress(int state, String info) {
                System.out.println("progress " + state + ": " + info);
                super.onConnectProgress(state, info);
            }
        };
        ChinaNetWifi wifi = ChinaNetWifi.getInstance();
        // Null is passed as the logger, so nothing the SDK logs is collected.
        wifi.onResume(activity, callback, "secret", null);

        AtomicReference<String> answer = new AtomicReference<>();
        wifi.getSmsValidationCode("18900000000", "secret", new ISmsValidationCodeCallback() {
            public void onSuccess() { answer.set("code sent"); }
            public void onFail(String message) { answer.set(message); }
        });
        AppHost.waitFor("the SMS", () -> answer.get() != null);
        // The code the server texted to the number is entered, and the printed result shows
        // whether the SDK accepted it.
        System.out.println("SMS: " + answer.get() + ", validated: " + wifi.validateSms(server.textedCode("18900000000")));

        // Cleared before each request so the wait sees only the new answer and not the previous
        // step's.
        answer.set(null);
        wifi.dkf_memberRegister("member-1", "18900000000", "secret", new IMemberRegisterCallback() {
            public void onSuccess() { answer.set("registered"); }
            public void onFail(String message) { answer.set(message); }
            public void onRegisterAlready() { answer.set("registered already"); }
        });
        AppHost.waitFor("the registration", () -> answer.get() != null);
        System.out.println("member: " + answer.get());
        answer.set(null);
        wifi.dkf_memberOrderPackage("member-1", "secret", new IMemberOrderPackageCallback() {
            public void orderedAlready() { answer.set("ordered already"); }
            public void onSuccess() { answer.set("package ordered"); }
            public void onFail(String message) { answer.set(message); }
        });
        AppHost.waitFor("the order", () -> answer.get() != null);
        System.out.println("package: " + answer.get());

        // The SDK is resumed again before connecting, as WifiConnectTest's setUp does after its
        // SMS check.
        wifi.onResume(activity, callback, "secret", null);
        wifi.connect(1, "secret", "member-1");
        // Waits through the phone so the radios keep stepping; the connection completes only once
        // the SDK's network is joined.
        phone.waitFor("the connection", () -> callback.events.stream().anyMatch(e -> e.startsWith("connected ")));
        System.out.println("events: " + callback.events);
        wifi.disconnect("secret");
        phone.waitFor("the disconnection", () -> callback.events.contains("disconnectSuccess"));
        System.out.println("disconnected, portal online: " + server.online);
        // The singleton is reset and the server stopped so later tests in the same JVM start
        // fresh.
        wifi.destroy();
        WifiHost.newProcess();
        server.stop();
    }
}
