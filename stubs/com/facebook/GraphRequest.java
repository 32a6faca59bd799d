package com.facebook;

// Stand-in for the Facebook SDK's Graph request. The Graph server can't be reached from here, so
// each request answers, on the main thread, with an empty body and a connection error; only while
// a test has signed in LoginManager.user do "me" and "me/ids_for_business" answer that user, and
// "/me/friends" a page (limit, after) of the user's "friends".

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final Callback mCallback;
    private final String mPath;
    private final Bundle mParameters;

    public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        mCallback = callback;
        mPath = graphPath;
        mParameters = parameters == null ? new Bundle() : parameters;
    }

    public static GraphRequest newMeRequest(AccessToken token, final GraphJSONObjectCallback callback) {
        return new GraphRequest(token, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getError() == null ? response.getJSONObject() : null, response);
            }
        });
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = LoginManager.user;
                if (mCallback == null) {
                    return;
                } else if (me != null && AccessToken.getCurrentAccessToken() != null && mPath.equals("/me/friends")) {
                    mCallback.onCompleted(new GraphResponse(friends(me.optJSONArray("friends")), null));
                } else if (me != null && AccessToken.getCurrentAccessToken() != null && mPath.startsWith("me")) {
                    JSONObject ids = new JSONObject();
                    try {
                        ids.put("data", new JSONArray());
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    mCallback.onCompleted(new GraphResponse(mPath.equals("me") ? me : ids, null));
                } else {
                    mCallback.onCompleted(new GraphResponse(new JSONObject(),
                            new FacebookRequestError(-1, "Facebook is not reachable")));
                }
            }
        });
    }

    /** The page of friends after the cursor (an index), with the next cursor while more follow. */
    private JSONObject friends(JSONArray all) {
        int from = Integer.parseInt(mParameters.getString("after", "0"));
        int to = Math.min(all == null ? 0 : all.length(), from + mParameters.getInt("limit", 25));
        JSONObject page = new JSONObject();
        try {
            JSONArray data = new JSONArray();
            for (int i = from; i < to; i++) {
                data.put(all.get(i));
            }
            page.put("data", data);
            if (all != null && to < all.length()) {
                page.put("paging", new JSONObject().put("cursors", new JSONObject().put("after", String.valueOf(to)))
                        .put("next", "me/friends?after=" + to));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return page;
    }
}
