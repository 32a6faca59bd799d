/*
 * Turns the raw replies of CommunityNetworkManager into results for one ResFromNet listener. Each
 * result carries a request-type constant so the listener can tell the four calls apart. The three
 * calls other than createCharacterImage first check connectivity, then start the request. Their
 * callbacks sort each outcome into one of three channels: onCommonError for offline, transport or
 * unreadable replies, onErrorResponse for a server reply with a failing code or bad fields, and
 * onResponse for success. The two token calls run the same checks on the reply. On success they
 * store the new tokens in QosFeedPreference and CommunityAccessTokenManager before reporting
 * success.
 */
package com.fenvozo.stovesdk.feed.community;

import android.content.Context;

import com.google.gson.Gson;
import com.fenvozo.stovesdk.feed.community.data.CommunityAccessTokenManager;
import com.fenvozo.stovesdk.feed.community.data.CommunityAccessTokenResponse;
import com.fenvozo.stovesdk.feed.utils.QosFeedPreference;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityNetwork {

    private static final String TAG = "CommunityNetwork";

    /**
     * Request-type codes passed as the first argument of every ResFromNet callback. Each public
     * method below uses exactly one of them for all of its outcomes.
     */
    public static final int NET_GET_ONLINE_ACCESS_TOKEN_REQ = 1;
    public static final int NET_REFRESH_ACCESS_TOKEN_REQ = 2;
    public static final int CREEATE_FEED_MEDIA = 3;
    public static final int CREATE_CHARACTER_IMAGE = 4;

    private Context mContext;
    /**
     * Single receiver of every outcome, whether it comes through the write helpers or through a
     * direct call in the upload methods.
     */
    private ResFromNet mResFromNet;

    /**
     * Created per instance. It only sends requests and hands back raw replies; parsing, validation
     * and token storage happen in this class.
     */
    private CommunityNetworkManager mCommunityNetworkManager;

    public CommunityNetwork(Context context, ResFromNet resFromNet) {
        mContext = context;
        mResFromNet = resFromNet;
        mCommunityNetworkManager = new CommunityNetworkManager();
    }

    /**
     * Channel for failures that are not a server verdict: transport errors, and replies that are
     * null or cannot be mapped. Logs the request code before forwarding.
     */
    private void writeCommonError(int request, Object error) {
        StoveLogger.d(TAG, "write common error: " + request);
        mResFromNet.onCommonError(request, error);
    }

    /**
     * Channel for a reply the server did send but that fails a check, such as a non-success code
     * or missing token fields. The raw reply is passed on so the listener can read the server's
     * own code and message.
     */
    private void writeResponseError(int request, Object error) {
        StoveLogger.d(TAG, "write error: " + request);
        mResFromNet.onErrorResponse(request, error);
    }

    private void writeResponseSuccess(int request, Object response) {
        StoveLogger.d(TAG, "write success: " + request);
        mResFromNet.onResponse(request, response);
    }

    /**
     * Exchanges the online refresh token for a new token pair. The refresh token is read from
     * CommunityAccessTokenManager at call time. Both token calls in this class save a new one
     * there on success.
     */
    public void refreshOnlineAccessToken() {
        StoveLogger.d(TAG, "refreshAT");
        if (!StoveUtils.isAvailableNetwork(mContext)) {
            StoveLogger.e(TAG, "Not connect network !!");
            // When offline, no request is sent and the listener gets a common error with a null
            // payload.
            mResFromNet.onCommonError(NET_REFRESH_ACCESS_TOKEN_REQ, null);
            return;
        }

        String refreshToken = CommunityAccessTokenManager.getOnlineRefreshToken(mContext);
        mCommunityNetworkManager.refreshOnlineAccessToken(mContext, refreshToken, new CommunityNetworkManager.CommunityNetworkManagerListener() {
            @Override
            public void onResponse(Object response) {

                // A null reply is reported as ERROR_EMPTY_RESPONSE before any cast or parse is
                // tried.
                if (response == null) {
                    writeCommonError(NET_REFRESH_ACCESS_TOKEN_REQ, CommunityServer.ERROR_EMPTY_RESPONSE);
                    return;
                }

                Gson gson = new Gson();
                // The token request delivers a JSONObject. It is turned back into text so Gson can
                // map it onto CommunityAccessTokenResponse.
                CommunityAccessTokenResponse accessTokenResponse = gson.fromJson(((JSONObject) response).toString(), CommunityAccessTokenResponse.class);
                if (accessTokenResponse == null) {
                    writeCommonError(NET_REFRESH_ACCESS_TOKEN_REQ, CommunityServer.ERROR_INVALID_RESPONSE);
                    return;
                }

                // The return code is checked before the context is touched. A non-success code
                // sends the raw JSON to onErrorResponse without reading any token field.
                if (accessTokenResponse.getCode() != CommunityServer.CODE_SUCCESS) {
                    writeResponseError(NET_REFRESH_ACCESS_TOKEN_REQ, response);
                    return;
                }

                // Even with a success code, a reply without a context cannot supply tokens, so it
                // is treated as a server error.
                if (accessTokenResponse.getContext() == null) {
                    writeResponseError(NET_REFRESH_ACCESS_TOKEN_REQ, response);
                    return;
                }

                String onlineAccessToken = accessTokenResponse.getContext().getAccess_token();
                String onlineRefreshToken = accessTokenResponse.getContext().getRefresh_token();
                long expireIn = accessTokenResponse.getContext().getExpire_in();
                // A pair is accepted only if both tokens are non-empty and expire_in is positive.
                // For example, expire_in 0 or a missing refresh_token sends the whole reply to
                // onErrorResponse, and nothing is stored.
                if (!QosFeedUtils.isNotEmptyOrNullString(onlineAccessToken) ||
                        !QosFeedUtils.isNotEmptyOrNullString(onlineRefreshToken) ||
                        expireIn <= 0) {
                    writeResponseError(NET_REFRESH_ACCESS_TOKEN_REQ, response);
                    return;
                }

                // All three writes happen before writeResponseSuccess. The refresh token is also
                // stored on its own, for the next refreshOnlineAccessToken call to read.
                QosFeedPreference.setFeedAccessToken(mContext, accessTokenResponse.getContext());
                CommunityAccessTokenManager.setOnlineAccessToken(mContext, accessTokenResponse.getContext());
                CommunityAccessTokenManager.setOnlineRefreshToken(mContext, onlineRefreshToken);
                writeResponseSuccess(NET_REFRESH_ACCESS_TOKEN_REQ, accessTokenResponse);
            }

            @Override
            public void onErrorResponse(Object error) {

                // The manager passes its VolleyError here, and it is forwarded unchanged on the
                // common-error channel.
                writeCommonError(NET_REFRESH_ACCESS_TOKEN_REQ, error);
            }
        });
    }

    /**
     * Obtains a first online token pair. It takes no token argument; the manager builds the
     * request from the stored mobile access token. Reply handling is the same sequence of checks
     * and stores as in refreshOnlineAccessToken, under NET_GET_ONLINE_ACCESS_TOKEN_REQ.
     */
    public void issueOnlineAccessToken() {
        StoveLogger.d(TAG, "issueAT");
        if (!StoveUtils.isAvailableNetwork(mContext)) {
            StoveLogger.e(TAG, "Not connect network !!");
            mResFromNet.onCommonError(NET_GET_ONLINE_ACCESS_TOKEN_REQ, null);
            return;
        }

        mCommunityNetworkManager.issueOnlineAccessToken(mContext, new CommunityNetworkManager.CommunityNetworkManagerListener() {
            @Override
            public void onResponse(Object response) {

                if (response == null) {
                    writeCommonError(NET_GET_ONLINE_ACCESS_TOKEN_REQ, CommunityServer.ERROR_EMPTY_RESPONSE);
                    return;
                }

                Gson gson = new Gson();
                CommunityAccessTokenResponse accessTokenResponse = gson.fromJson(((JSONObject) response).toString(), CommunityAccessTokenResponse.class);
                if (accessTokenResponse == null) {
                    writeCommonError(NET_GET_ONLINE_ACCESS_TOKEN_REQ, CommunityServer.ERROR_INVALID_RESPONSE);
                    return;
                }

                if (accessTokenResponse.getCode() != CommunityServer.CODE_SUCCESS) {
                    writeResponseError(NET_GET_ONLINE_ACCESS_TOKEN_REQ, response);
                    return;
                }

                if (accessTokenResponse.getContext() == null) {
                    writeResponseError(NET_GET_ONLINE_ACCESS_TOKEN_REQ, response);
                    return;
                }

                String onlineAccessToken = accessTokenResponse.getContext().getAccess_token();
                String onlineRefreshToken = accessTokenResponse.getContext().getRefresh_token();
                long expireIn = accessTokenResponse.getContext().getExpire_in();
                if (!QosFeedUtils.isNotEmptyOrNullString(onlineAccessToken) ||
                        !QosFeedUtils.isNotEmptyOrNullString(onlineRefreshToken) ||
                        expireIn <= 0) {
                    writeResponseError(NET_GET_ONLINE_ACCESS_TOKEN_REQ, response);
                    return;
                }

                QosFeedPreference.setFeedAccessToken(mContext, accessTokenResponse.getContext());
                CommunityAccessTokenManager.setOnlineAccessToken(mContext, accessTokenResponse.getContext());
                CommunityAccessTokenManager.setOnlineRefreshToken(mContext, onlineRefreshToken);
                writeResponseSuccess(NET_GET_ONLINE_ACCESS_TOKEN_REQ, accessTokenResponse);
            }

            @Override
            public void onErrorResponse(Object error) {

                writeCommonError(NET_GET_ONLINE_ACCESS_TOKEN_REQ, error);
            }
        });

    }


    /**
     * Uploads one media file with the given form fields and reports the server's temp_card_no
     * string on success. The upload reply arrives as a String and is parsed with org.json rather
     * than Gson.
     */
    public void createFeedMedia(HashMap<String, String> params, File file) {
        if (!StoveUtils.isAvailableNetwork(mContext)) {
            StoveLogger.e(TAG, "Not connect network !!");
            mResFromNet.onCommonError(CREEATE_FEED_MEDIA, null);
            return;
        }

        mCommunityNetworkManager.createFeedMedia(mContext, params, file, new CommunityNetworkManager.CommunityNetworkManagerListener() {
            @Override
            public void onResponse(Object response) {

                String jsonString = (String) response;
                JSONObject responseObject = null;
                try {
                    responseObject = new JSONObject(jsonString);
                    // getInt, getJSONObject and getString throw JSONException when a key is
                    // missing or has the wrong type. So a reply lacking return_code, context or
                    // temp_card_no ends in the catch below as a common error, not a response
                    // error.
                    int code = responseObject.getInt(CommunityServer.KEY_RETURN_CODE);
                    if (code == CommunityServer.CODE_SUCCESS) {
                        JSONObject context = responseObject.getJSONObject(CommunityServer.KEY_RETURN_CONTEXT);
                        String tempCardNo = context.getString("temp_card_no");
                        mResFromNet.onResponse(CREEATE_FEED_MEDIA, tempCardNo);
                    } else {
                        // A parsed reply with a non-success code goes to onErrorResponse as the
                        // parsed JSONObject, not the original string.
                        mResFromNet.onErrorResponse(CREEATE_FEED_MEDIA, responseObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mResFromNet.onCommonError(CREEATE_FEED_MEDIA, "");
                }

            }

            @Override
            public void onErrorResponse(Object error) {

                mResFromNet.onCommonError(CREEATE_FEED_MEDIA, error);
            }
        });
    }

    /**
     * Uploads a character image and forwards the manager's raw string reply without parsing or
     * checking its return code. Any manager error goes to the common-error channel. No
     * connectivity check is made before sending.
     */
    public void createCharacterImage(File file) {
        mCommunityNetworkManager.createCharacterImage(mContext, file, new CommunityNetworkManager.CommunityNetworkManagerListener() {
            @Override
            public void onResponse(Object response) {
                mResFromNet.onResponse(CREATE_CHARACTER_IMAGE, response);
            }

            @Override
            public void onErrorResponse(Object error) {
                mResFromNet.onCommonError(CREATE_CHARACTER_IMAGE, error);
            }
        });
    }

}
