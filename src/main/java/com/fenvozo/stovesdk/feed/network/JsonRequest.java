/*
 * Extends Volley's JsonObjectRequest only to add headers: a fixed map given at construction, plus
 * the Stove token, which can be set any time before the request is sent.
 */
package com.fenvozo.stovesdk.feed.network;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A JSON request that sends the given headers and, when set, the Stove access token as
 * "mauthorization" (the header name the feed pages use for it).
 */
public class JsonRequest extends JsonObjectRequest {
    private final HashMap<String, String> headers;
    private String stoveAccessToken;

    public JsonRequest(int method, String url, HashMap<String, String> headers, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        // A null map becomes empty, so getHeaders can always copy it.
        this.headers = headers != null ? headers : new HashMap<String, String>();
    }

    public JsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(method, url, null, jsonRequest, listener, errorListener);
    }

    public void setStoveAccessToken(String stoveAccessToken) {
        this.stoveAccessToken = stoveAccessToken;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Built fresh on each call, so the token never goes into the caller's map; a null or empty
        // token adds no header.
        HashMap<String, String> all = new HashMap<String, String>(headers);
        if (!TextUtils.isEmpty(stoveAccessToken)) {
            all.put("mauthorization", stoveAccessToken);
        }
        return all;
    }
}
