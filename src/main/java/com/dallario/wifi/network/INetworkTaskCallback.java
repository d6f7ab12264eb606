/*
 * Receives each finished request with its response, on the worker thread.
 */
package com.dallario.wifi.network;

public interface INetworkTaskCallback {
    /**
     * 请求结束后的回调
     */
    public void taskFinished(HttpRequest request, HttpResponse response);
}
