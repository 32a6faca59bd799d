/*
 * Builds the Volley HTTP requests for the community token and upload endpoints and queues them,
 * handing raw results back through CommunityNetworkManagerListener. Each method takes its URL from
 * OnlineSetting's config map when the matching key holds a non-empty value, and otherwise falls
 * back to a built-in path. It then adds the shared headers from getCommonHeader. Token calls send
 * a JSON body through JsonRequest and deliver JSONObject replies. Uploads send a multipart body
 * through MultipartRequest and deliver String replies. Every request goes onto the queue from
 * RequestManager, so callbacks arrive later and no method here waits for or parses a result.
 */
package com.fenvozo.stovesdk.feed.community;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenvozo.stovesdk.feed.community.data.CommunityAccessTokenManager;
import com.fenvozo.stovesdk.feed.network.App;
import com.fenvozo.stovesdk.feed.network.JsonRequest;
import com.fenvozo.stovesdk.feed.network.MultipartRequest;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends CommunityServer so its endpoint names and RESPONSE_TIME_OUT can be used without
 * qualification.
 */
public class CommunityNetworkManager extends CommunityServer {
    private static final String TAG = "CommunityNetworkManager";

    /**
     * Requests a new online token pair using the mobile access token held by
     * CommunityAccessTokenManager. The listener may be null, since each callback checks it before
     * use.
     */
    public void issueOnlineAccessToken(Context context, final CommunityNetworkManagerListener communityNetworkManagerListener) {

        String url;
        // The config value is used only when the key exists and its value is not empty or null. An
        // entry that is present but blank still falls back to App.QOS_API plus the endpoint name.
        if (OnlineSetting.getInstance().getConfigInfo().containsKey("COMMUNITY_API_ONLINE_ACCESSTOKEN_URL") &&
                !QosFeedUtils.isEmptyOrNullString(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_API_ONLINE_ACCESSTOKEN_URL"))) {
            url = OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_API_ONLINE_ACCESSTOKEN_URL");
        } else {
            url = App.QOS_API + API_GET_ONLINE_ACCESS_TOKEN;
        }
        StoveLogger.d(TAG, "getAccessToken url : " + url);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The response carries the access and refresh tokens, so its body is not logged.
                StoveLogger.d(TAG, "getAccessToken onResponse");
                if (communityNetworkManagerListener != null) communityNetworkManagerListener.onResponse(response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (communityNetworkManagerListener != null) communityNetworkManagerListener.onErrorResponse(error);
            }
        };

        // If put throws, the request is still sent, with a payload that lacks mobile_access_token.
        JSONObject requestPayload = new JSONObject();
        try {
            requestPayload.put("mobile_access_token", CommunityAccessTokenManager.getMobileAccessToken(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, String> headers = getCommonHeader(context);
        JsonRequest myRequest = new JsonRequest(Request.Method.POST, url, headers, requestPayload, listener, errorListener);

        // The app's one queue from RequestManager serves every call.
        RequestQueue queue = RequestManager.getInstance(context).getRequestQueue();
        queue.add(myRequest);
    }

    /**
     * Sends the refresh token the caller supplies; this method reads no stored token itself. The
     * URL choice, headers and queueing follow the same pattern as issueOnlineAccessToken.
     */
    public void refreshOnlineAccessToken(Context context, String onlineRefreshToken, final CommunityNetworkManagerListener communityNetworkManagerListener) {

        String url;
        if (OnlineSetting.getInstance().getConfigInfo().containsKey("COMMUNITY_API_REONLINE_ACCESSTOKEN_URL") &&
                !QosFeedUtils.isEmptyOrNullString(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_API_REONLINE_ACCESSTOKEN_URL"))) {
            url = OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_API_REONLINE_ACCESSTOKEN_URL");
        } else {
            url = App.QOS_API + API_GET_RE_ONLINE_ACCESS_TOKEN;
        }
        StoveLogger.d(TAG, "refreshOnlineAccessToken url : " + url);

        JSONObject requestPayload = new JSONObject();
        try {
            requestPayload.put("refresh_token", onlineRefreshToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> headers = getCommonHeader(context);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The response carries the access and refresh tokens, so its body is not logged.
                StoveLogger.d(TAG, "refreshOnlineAccessToken onResponse");
                if (communityNetworkManagerListener != null) communityNetworkManagerListener.onResponse(response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (communityNetworkManagerListener != null) communityNetworkManagerListener.onErrorResponse(error);
            }
        };

        JsonRequest myRequest = new JsonRequest(Request.Method.POST, url, headers, requestPayload, listener, errorListener);
        RequestQueue queue = RequestManager.getInstance(context).getRequestQueue();
        queue.add(myRequest);
    }


    /**
     * Builds the headers used by every request here: game number, OS type, API level and SDK
     * version, plus GDS-Info and Accept-Language when available. A new map is made on each call,
     * so a caller can add Authorization without affecting other requests.
     */
    private HashMap<String, String> getCommonHeader(Context context) {
        HashMap<String, String> commonHeaders = new HashMap<>();

        String osType = "A";
        // SDK_INT is the numeric Android API level; for example, 33 is sent as the string "33".
        String osVersion = Build.VERSION.SDK_INT + "";
        String sdkVersion = "1.8.2.3";

        commonHeaders.put("gameno", QosFeedUtils.getGameNo());
        commonHeaders.put("OS-Type", osType);
        commonHeaders.put("OS-Version", osVersion);
        commonHeaders.put("SDK-Version", sdkVersion);

        // GDS-Info is added only when the stored value is non-empty, so the header is left out
        // rather than sent blank.
        String gdsInfo = StoveShare.getGdsInfo(context);
        if (!TextUtils.isEmpty(gdsInfo)) {
            commonHeaders.put("GDS-Info", gdsInfo);
        }

        Locale locale = Locale.getDefault();
        if (locale.getLanguage() != null && locale.getLanguage().length() > 0) {
            // Accept-Language is built as language-country, or the language alone when no country
            // is set; for example, a ko_KR locale gives "ko-KR".
            commonHeaders.put("Accept-Language", TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry());
        }

        return commonHeaders;
    }

    /**
     * Uploads one media file as a multipart form. access_token, media_type, media_file_size,
     * game_no and reg_type are added on every call. card_no, temp_card_no, meta_content and
     * board_key are added only when present and non-empty.
     */
    public void createFeedMedia(Context context, HashMap<String, String> params, File file, final CommunityNetworkManagerListener communityNetworkManagerListener) {

        String url;
        if (OnlineSetting.getInstance().getConfigInfo().containsKey("COMMUNITY_API_CREATE_MEDIA_URL") &&
                !QosFeedUtils.isEmptyOrNullString(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_API_CREATE_MEDIA_URL"))) {
            url = OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_API_CREATE_MEDIA_URL");
        } else {
            url = App.QOS_API + API_CREATE_FEED_MEDIA;
        }
        StoveLogger.d(TAG, "createFeedMeida url : " + url);

        MultipartEntity multipartEntity = new MultipartEntity();
        try {
            multipartEntity.addPart("access_token", new StringBody(params.get("access_token")));
            multipartEntity.addPart("media_type", new StringBody(params.get("media_type")));
            multipartEntity.addPart("media_file_size", new StringBody(params.get("media_file_size")));
            multipartEntity.addPart("game_no", new StringBody(params.get("game_no")));
            multipartEntity.addPart("reg_type", new StringBody(params.get("reg_type")));
            multipartEntity.addPart("media_file", new FileBody(file));

            if (params.containsKey("card_no") && !TextUtils.isEmpty(params.get("card_no"))) {
                multipartEntity.addPart("card_no", new StringBody(params.get("card_no")));
            }

            if (params.containsKey("temp_card_no") && !TextUtils.isEmpty(params.get("temp_card_no"))) {
                multipartEntity.addPart("temp_card_no", new StringBody(params.get("temp_card_no")));
            }

            if (params.containsKey("meta_content") && !TextUtils.isEmpty(params.get("meta_content"))) {
                // Only meta_content is URL-encoded as UTF-8 before it is added, so, for example, a
                // space in it is sent as "+".
                multipartEntity.addPart("meta_content", new StringBody(URLEncoder.encode(params.get("meta_content"), "UTF-8")));
            }

            if (params.containsKey("board_key") && !TextUtils.isEmpty(params.get("board_key"))) {
                multipartEntity.addPart("board_key", new StringBody(params.get("board_key")));
            }

        } catch (UnsupportedEncodingException e) {
            StoveLogger.e(TAG, " createFeedMedia  UnsupportedEncodingException : " + e.toString());
            e.printStackTrace();
        }

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                StoveLogger.d(TAG, "createFeedMedia onResponse : " + response);
                if (communityNetworkManagerListener != null) communityNetworkManagerListener.onResponse(response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StoveLogger.d(TAG, "createFeedMedia  onErrorResponse : " + error.toString());
                if (communityNetworkManagerListener != null) communityNetworkManagerListener.onErrorResponse(error);
            }
        };

        HashMap<String, String> headers = getCommonHeader(context);
        // Authorization carries the stored online access token. createCharacterImage instead sends
        // the mobile access token, under a lowercase key.
        headers.put("Authorization", CommunityAccessTokenManager.getOnlineAccessToken(context));
        MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, url, headers, multipartEntity, listener, errorListener);
        // A retry count of 0 means Volley sends the upload once. It waits up to RESPONSE_TIME_OUT
        // milliseconds before reporting a timeout through the error listener.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(RESPONSE_TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = RequestManager.getInstance(context).getRequestQueue();
        queue.add(multipartRequest);
    }

    public interface MultipartProgressListener {
        void onTransferred(long num);
    }

    /**
     * Uploads a profile image for the current account. Its fallback URL is built by
     * CommunityServer.getUrl under the gameinfo root, not from App.QOS_API.
     */
    public void createCharacterImage(Context context, File imageFile, final CommunityNetworkManagerListener communityNetworkManagerListener) {
        String url;

        if (OnlineSetting.getInstance().getConfigInfo().containsKey("CREATE_CHARACTER_IMAGE_URL") &&
                !QosFeedUtils.isEmptyOrNullString(OnlineSetting.getInstance().getConfigInfo().get("CREATE_CHARACTER_IMAGE_URL"))) {
            url = OnlineSetting.getInstance().getConfigInfo().get("CREATE_CHARACTER_IMAGE_URL");
        } else {
            url = CommunityServer.getUrl(CommunityServer.API_ROOT_GAMEINFO, CommunityServer.API_CREATE_CHARACTER_IMAGE);
        }

        StoveLogger.i(TAG, "createCharacterImage url : " + url);

        MultipartEntity multipartEntity = new MultipartEntity();
        try {
            // The form fields come from stored state rather than a params map: the online access
            // token, the game number, and the nickname number from Stove.getAccountInfo().
            multipartEntity.addPart("access_token", new StringBody(CommunityAccessTokenManager.getOnlineAccessToken(context)));
            multipartEntity.addPart("game_id", new StringBody(QosFeedUtils.getGameNo()));
            multipartEntity.addPart("nickname_no", new StringBody(String.valueOf(Stove.getAccountInfo().getNicknameNo())));
            multipartEntity.addPart("profile_img", new FileBody(imageFile));
        } catch (UnsupportedEncodingException e) {
            StoveLogger.e(TAG, " createCharacterImage  UnsupportedEncodingException : " + e.toString());
            e.printStackTrace();
        }

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                StoveLogger.d(TAG, "createCharacterImage onResponse : " + response);
                if (communityNetworkManagerListener != null) communityNetworkManagerListener.onResponse(response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StoveLogger.d(TAG, "createCharacterImage  onErrorResponse : " + error.toString());
                if (communityNetworkManagerListener != null) communityNetworkManagerListener.onErrorResponse(error);
            }
        };

        HashMap<String, String> headers = getCommonHeader(context);
        // This request authorizes with the mobile access token, while its form carries the online
        // access token.
        headers.put("authorization", CommunityAccessTokenManager.getMobileAccessToken(context));
        MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, url, headers, multipartEntity, listener, errorListener);
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(RESPONSE_TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = RequestManager.getInstance(context).getRequestQueue();
        queue.add(multipartRequest);
    }

    /**
     * Result channel shared by all four requests. The payload is typed Object because token calls
     * deliver a JSONObject and uploads a String; errors are the VolleyError from the request.
     */
    public interface CommunityNetworkManagerListener {
        void onResponse(Object response);

        void onErrorResponse(Object error);
    }
}
