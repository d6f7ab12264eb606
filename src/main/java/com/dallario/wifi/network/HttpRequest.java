/*
 * A template for one request: subclasses supply the host, path, signature and extra parameters,
 * and the final methods here combine them. getUrl joins host and path. getParams builds the shared
 * parameters, asks for a signature over the same request time, then lets the subclass edit the
 * list. A subclass may also name a dependent request that NetworkTask runs first.
 */
package com.dallario.wifi.network;

import com.dallario.wifi.StateCache;
import com.dallario.wifi.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 一般http请求的基类
 *
 */
public abstract class HttpRequest {
    // 一些缓存数据
    protected StateCache cache;

    protected HttpRequest(StateCache cache) {
        this.cache = cache;
    }

    /**
     * 依次调用getServerName/getSubUrl来生成最终的url
     *
     * @return url String
     */
    protected final String getUrl() {
        // getServerName must return the host, with an optional port, and no scheme, and getSubUrl
        // must begin with a slash, because the parts are joined without separators.
        return "http://" + getServerName() + getSubUrl();
    }

    /**
     * 让子类来提供不同的签名方式
     *
     * @param requestTime String
     * @return signature String
     */
    protected abstract String getSignature(String requestTime);

    /**
     * 将构建URL的权限移交给子类
     *
     * @return url String
     */
    protected abstract String getServerName();

    /**
     * 让子类提供不同的子路径
     *
     * @return url String
     */
    public abstract String getSubUrl();

    /**
     * 以下的属性由基类处理,约束子类不能修改http的公用参数
     *
     * @return list ArrayList
     */
    protected final ArrayList<NameValuePair> getParams() {
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        String companyCode = cache.getCompanyCode();
        String applicationCode = cache.getApplicationCode();
        // The same time string is sent as requestTime and passed to getSignature, so the signature
        // covers the value that is sent.
        String requestTime = Utils.dateFormat();

        list.add(new BasicNameValuePair("compCode", companyCode));
        list.add(new BasicNameValuePair("applCode", applicationCode));
        list.add(new BasicNameValuePair("requestTime", requestTime));
        list.add(new BasicNameValuePair("packName", cache.getPackageName()));

        // A null signature leaves the parameter out entirely. prepareParams runs last, so it can
        // add to the shared entries or remove them.
        String signature = getSignature(requestTime);
        if (signature != null) {
            list.add(new BasicNameValuePair("signature", signature));
        }

        // 然后就是子类自己的参数了
        prepareParams(list);

        return list;
    }

    /**
     * 让子类提供自己的参数
     *
     * @param list ArrayList
     */
    protected abstract void prepareParams(ArrayList<NameValuePair> list);

    /**
     * 如果子类有一些中间请求,由子类覆盖此方法提供
     *
     * @return request HttpRequest
     */
    protected HttpRequest getDependentRequest() {
        // A null default makes NetworkTask send this request directly.
        return null;
    }
}
