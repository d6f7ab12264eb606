package com.calnolor.cnlive3.util.volley;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Receives a GsonRequest's result. A parsed answer goes to onResponse, which hands it to onItem; a
 * failure goes to onError, which hands null to onResponse, so whichever of the two a listener
 * overrides also sees the failure. Instantiated bare, it ignores the answer.
 */
public class RequestItemListener<T> implements Response.Listener<T>, Response.ErrorListener {

    @Override
    public void onResponse(T response) {
        onItem(response);
    }

    public void onItem(T item) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        onError(error);
    }

    public void onError(VolleyError error) {
        onResponse(null);
    }
}
