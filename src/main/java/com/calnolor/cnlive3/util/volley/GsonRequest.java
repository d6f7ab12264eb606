/*
 * Queued with execute on the application's request queue. Volley runs parseNetworkResponse off the
 * main thread and deliverResponse on it. Success and failure both reach the one
 * RequestItemListener, which is also the error listener.
 */
package com.calnolor.cnlive3.util.volley;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.calnolor.cnlive3.application.VideoChinaApp;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.StandardCharsets;

/**
 * GET request whose answer is parsed by Gson into the given class (String keeps the raw text).
 * Not cached unless enableCache is called.
 */
public class GsonRequest<T> extends Request<T> {
    private static final Gson gson = new Gson();
    private final Class<T> clazz;
    private final RequestItemListener<T> listener;

    public GsonRequest(String url, Class<T> clazz, RequestItemListener<T> listener) {
        // The listener also serves as the error listener.
        super(Method.GET, url, listener);
        this.clazz = clazz;
        this.listener = listener;
        // Caching is off unless enableCache turns it on.
        setShouldCache(false);
    }

    public GsonRequest<T> enableCache() {
        setShouldCache(true);
        // Returns this so it can be chained before execute.
        return this;
    }

    public void execute(Context context) {
        ((VideoChinaApp) context.getApplicationContext()).getRequestQueue().add(this);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // The body is always read as UTF-8, whatever charset the response declares.
        String text = new String(response.data, StandardCharsets.UTF_8);
        try {
            // For String the raw text is passed through without parsing.
            T result = clazz == String.class ? clazz.cast(text) : gson.fromJson(text, clazz);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            // Malformed JSON becomes a ParseError, which goes to the listener's error path.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
