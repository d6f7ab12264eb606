/*
 * Holds the outcome of one call: an HTTP status or one of the local codes below, plus the raw body
 * bytes. Only code in this package sets them. getResponseString decodes the body as UTF-8.
 */
package com.dallario.wifi.network;

import java.io.UnsupportedEncodingException;

public class HttpResponse {
    public static final int STATUS_OK = 200;   // 请求服务器后得到正常响应
    public static final int STATUS_UNKNOWN_ERROR = 1000;    // 未知异常
    /**
     * These local codes lie above the three-digit HTTP range, so they can't be confused with a
     * server status.
     */
    public static final int STATUS_DEPENDENT_REQUEST_FAIL = 1001;  // 依赖请求失败

    protected int status;
    protected byte[] response;

    public int getStatus() {
        return status;
    }

    void setStatus(int status) {
        this.status = status;
    }

    public byte[] getResponse() {
        return response;
    }

    public String getResponseString() {
        String str = null;

        try {
            str = new String(response, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return str;
    }

    void setResponse(byte[] response) {
        this.response = response;
    }
}
