/*
 * buildMultipartEntity turns a parameter map and an optional file into an httpmime
 * MultipartEntity. The request then serves that entity to Volley: getBodyContentType gives its
 * multipart type and boundary, getBody writes it into a byte array, and getHeaders adds the Stove
 * token. The reply body is decoded as text and passed unchanged to the listener, which is left to
 * parse it.
 */
package com.fenvozo.stovesdk.feed.network;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fenvozo.stovesdk.feed.data.RequestParameter;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * A multipart POST whose body and content type come from an httpmime MultipartEntity; the reply
 * is handed on as text.
 */
public class MultipartRequest extends Request<String> {
    private static final String TAG = MultipartRequest.class.getSimpleName();

    private final MultipartEntity entity;
    private final HashMap<String, String> headers;
    private final Response.Listener<String> listener;
    private String stoveAccessToken;

    public MultipartRequest(int method, String url, HashMap<String, String> headers, MultipartEntity entity, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // A null map becomes empty, so getHeaders can always copy it.
        this.headers = headers != null ? headers : new HashMap<String, String>();
        this.entity = entity;
        this.listener = listener;
    }

    /**
     * Each param becomes a UTF-8 text part and the file the "media_file" part.
     */
    public static MultipartRequest buildMultipartEntity(int method, String url, Response.ErrorListener errorListener, File file, Map<String, String> params, Response.Listener<String> listener) {
        MultipartEntity entity = new MultipartEntity();
        try {
            // Entries with a null value are skipped. An encoding failure ends the loop and is only
            // logged, so the parts added before it are kept.
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getValue() != null) {
                        entity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("UTF-8")));
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            StoveLogger.e(TAG, "", e);
        }
        // The file part is added even if text parts failed; a null file gives a text-only body.
        if (file != null) {
            entity.addPart(RequestParameter.MEDIA_FILE, new FileBody(file));
        }
        // No fixed headers are passed: only the token, if set later, goes out as a header.
        return new MultipartRequest(method, url, null, entity, listener, errorListener);
    }

    public void setStoveAccessToken(String stoveAccessToken) {
        this.stoveAccessToken = stoveAccessToken;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> all = new HashMap<String, String>(headers);
        // Copied on each call; a null or empty token adds no header.
        if (!TextUtils.isEmpty(stoveAccessToken)) {
            all.put("mauthorization", stoveAccessToken);
        }
        return all;
    }

    @Override
    public String getBodyContentType() {
        // The entity's own type carries the boundary string that separates the parts in the body
        // getBody writes.
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // A write failure is only logged; whatever bytes were written before it are sent.
            entity.writeTo(bos);
        } catch (IOException e) {
            StoveLogger.e(TAG, "", e);
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Decoded with the charset of the Content-Type header, or Volley's default when none
            // is given; an unsupported charset falls back to the platform default.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
