/*
 * Marker base class: NetworkCaller sends its subclasses as gzip-accepting GETs to getUrl.
 */
package com.dallario.wifi.network;

import com.dallario.wifi.StateCache;

/**
 * 一般的get类型http请求的基类
 *
 */
public abstract class HttpGetRequest extends HttpRequest {
    protected HttpGetRequest(StateCache cache) {
        super(cache);
    }
}
