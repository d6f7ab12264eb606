/*
 * Builds the account heartbeat POST. It replaces the shared parameters with just mac, imei and ip,
 * sends to the heartbeat host cached from a DKFResponse, and sends no signature.
 */
package com.dallario.wifi.network;

import com.dallario.wifi.StateCache;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DKFServiceHeartBeatRequest extends HttpPostRequest {
    public DKFServiceHeartBeatRequest(StateCache cache) {
        super(cache);
    }

    @Override
    protected void prepareParams(ArrayList<NameValuePair> list) {
        // 先把基类加入的公共参数去掉
        list.clear();

        list.add(new BasicNameValuePair("mac", cache.getMacAddress()));
        list.add(new BasicNameValuePair("imei", cache.getImei()));
        list.add(new BasicNameValuePair("ip", cache.getWifiIPAddress()));
    }

    @Override
    public String getSubUrl() {
        return "/heartbeat/service/foreign/AccountHeartBeatProcessServlet";
    }

    @Override
    protected String getServerName() {
        return cache.getHeartBeatUrl();
    }

    /* 心跳不需要签名 */
    @Override
    protected String getSignature(String time) {
        return null;
    }
}
