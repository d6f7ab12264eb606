/*
 * Package-private base for form POSTs; NetworkCaller sends getParams as a UTF-8 url-encoded body
 * under this content type.
 */
package com.dallario.wifi.network;

import com.dallario.wifi.StateCache;

/**
 * 一般post类型http请求的基类
 *
 */
abstract class HttpPostRequest extends HttpRequest {
    protected HttpPostRequest(StateCache cache) {
        super(cache);
    }

    /**
     * 默认的contentType,如果有特殊形式,请在子类中override
     *
     * @return contentType String
     */
    public String getContentType() {
        return "application/x-www-form-urlencoded";
    }


}
