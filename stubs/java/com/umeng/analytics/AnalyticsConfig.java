/*
 * Stand-in for Umeng's analytics configuration (an analytics service that is not served): keeps
 * the channel it is given and sends nothing.
 */
package com.umeng.analytics;

public class AnalyticsConfig {
    private static String channel = "";

    public static void setChannel(String channel) {
        AnalyticsConfig.channel = channel;
    }

    public static String getChannel() {
        return channel;
    }
}
