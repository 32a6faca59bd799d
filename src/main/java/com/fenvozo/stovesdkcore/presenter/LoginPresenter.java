/*
 * Builds the authentication calls (join, password login, resource fetch and token-refresh auto
 * login) as Volley JSON requests and queues them on a queue that each presenter creates for
 * itself. Each request method fills a Bundle of parameters, asks StoveUtils.newStoveRequest for a
 * JsonObjectRequest, shows a progress bar, tags the request with TAG and adds it to the queue.
 * When the caller passes no error listener, a default one closes the progress bar and, for an
 * Activity context, shows a network error dialog. destroy cancels the tagged requests and stops
 * the queue, so it ends the presenter's network work. saveLoginInfo is called separately with
 * values from a successful login and stores what the auto-login overloads later read back.
 */
package com.fenvozo.stovesdkcore.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.data.StoveLoginInfoManager;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.FbAccountInfo;
import com.fenvozo.stovesdkcore.models.LoginInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoginPresenter {




    /**
     * Every queued request gets this tag, which is how destroy finds and cancels them.
     */
    private static final String TAG = LoginPresenter.class.getSimpleName();

    /**
     * Used to build parameters, to read and write stored login values, and, only when it is an
     * Activity, to show error dialogs.
     */
    protected final Context mContext;

    /**
     * Volley.newRequestQueue starts its dispatchers at once, so each presenter holds its own
     * running queue until destroy is called.
     */
    protected final RequestQueue mQueue;

    public LoginPresenter(Context context) {
        this.mContext = context;
        mQueue = Volley.newRequestQueue(mContext);
    }

    /**
     * cancelAll(TAG) reaches only requests tagged with TAG, which covers every request this class
     * adds. After stop, newly queued requests are no longer dispatched, so the presenter should
     * not be reused.
     */
    public void destroy() {
        mQueue.cancelAll(TAG);
        mQueue.stop();
    }


    public void requestJoin(
            String memberId,
            String passwd,
            int joinType,
            String email,
            String accountId,
            int registFlag,
            List<Bundle> terms,
            List<FbAccountInfo> linkedAccountList,
            Response.Listener<JSONObject> onSuccess) {
        // Passing a null onError makes the full overload install the default error dialog handler.
        requestJoin(memberId, passwd, joinType, email, accountId, registFlag, terms, linkedAccountList, onSuccess, null);
    }

    /**
     * joinType 0 marks a guest join. registFlag is sent only when it equals 1.
     */
    public void requestJoin(
            String memberId,
            String passwd,
            int joinType,
            String email,
            String accountId,
            int registFlag,
            List<Bundle> terms,
            List<FbAccountInfo> linkedAccountList,
            Response.Listener<JSONObject> onSuccess,
            Response.ErrorListener onError) {

        // Game id, app version, device info and referrer are sent with every join, whatever the
        // join type.
        Bundle params = new Bundle();

        params.putString("market_game_id", OnlineSetting.getInstance().getMarketGameId());
        params.putString("game_version", StoveUtils.getAppVersion(mContext));
        params.putBundle("device_info", StoveUtils.getBundleDeviceInfo(mContext));
        params.putString("referrer", StoveShare.getReferrerInfo(mContext));

        // push_id is left out of the join entirely when no registration id is stored.
        String push_id = StoveShare.getGCMRegID(mContext);
        if (!TextUtils.isEmpty(push_id)) {
            params.putString("push_id", push_id);
        }

        // guest join
        if (joinType == 0) {
            params.putInt("guest_flag", 1);
        }

        if (!TextUtils.isEmpty(email) || !TextUtils.isEmpty(accountId)) {
            Bundle userInfo = new Bundle();
            if (!TextUtils.isEmpty(email)) {
                userInfo.putString("email", email);
            } else {
                userInfo.putString("email", "");
            }

            if (!TextUtils.isEmpty(accountId)) {
                userInfo.putString("account_id", accountId);
            } else {
                userInfo.putString("account_id", "");
            }
            params.putBundle("user_info", userInfo);
        }

        if (registFlag == 1) {
            params.putInt("regist_flag", registFlag);
        }

        if (terms != null) {
            // The cast requires terms to be an ArrayList; any other List implementation throws
            // ClassCastException here. A null list becomes an empty one, so terms_list is always
            // present.
            params.putParcelableArrayList("terms_list", (ArrayList<? extends Parcelable>) terms);
        } else
            params.putParcelableArrayList("terms_list", new ArrayList<Parcelable>());

        // The same ArrayList cast applies here, but a null list is stored as null instead of being
        // replaced with an empty one.
        params.putParcelableArrayList("fb_account_list", (ArrayList<? extends Parcelable>) linkedAccountList);
        params.putString("member_id", memberId);
        params.putString("password", passwd);
        params.putInt("join_type", joinType);

        // POST is named explicitly here, while the other request methods call an overload of
        // newStoveRequest without a method argument.
        JsonObjectRequest jsonObjReq = StoveUtils.newStoveRequest(mContext, Request.Method.POST, StoveURL.STOVE_SERVER_API_AUTH_JOIN, params, onSuccess, (onError != null) ? onError : new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StoveProgress.destroyProgressBar();
                StoveLogger.e(TAG, "Valid Register Error...", error);
                if (mContext instanceof Activity) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(S.getString(mContext, "common_ui_label_networkcontents"));
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.show();
                }
            }
        });

        // A null request means nothing is queued, no progress bar is shown and neither listener is
        // called from here.
        if (jsonObjReq != null) {
            StoveProgress.createProgressBar(mContext, false);
            jsonObjReq.setTag(TAG);
            mQueue.add(jsonObjReq);
        }
    }


    /**
     * Sends a password grant with the client id and secret from StoveConfig. Unlike join, a
     * push_id is attached only when one is stored, and there is no user_info or terms list.
     */
    public void requestLogin(
            String memberId,
            String passwd,
            int loginType,
            int registFlag,
            List<FbAccountInfo> linkedAccountList,
            Response.Listener<JSONObject> onSuccess,
            Response.ErrorListener onError) {

        Bundle params = new Bundle();

        params.putString("market_game_id", OnlineSetting.getInstance().getMarketGameId());
        params.putString("game_version", StoveUtils.getAppVersion(mContext));
        params.putBundle("device_info", StoveUtils.getBundleDeviceInfo(mContext));
        params.putString("grant_type", "password");
        params.putString("client_id", StoveConfig.STOVE_CLIENT_ID);
        params.putString("client_secret", StoveConfig.STOVE_CLIENT_SECRET);
        params.putString("member_id", memberId);
        params.putString("password", passwd);
        params.putInt("login_type", loginType);
        // The same ArrayList cast rule as in requestJoin applies to linkedAccountList.
        params.putParcelableArrayList("fb_account_list", (ArrayList<? extends Parcelable>) linkedAccountList);

        if (registFlag == 1) {
            params.putInt("regist_flag", registFlag);
        }

        String push_id = StoveShare.getGCMRegID(mContext);
        if (!TextUtils.isEmpty(push_id)) {
            params.putString("push_id", push_id);
        }

        JsonObjectRequest jsonObjReq = StoveUtils.newStoveRequest(mContext, StoveURL.STOVE_SERVER_API_AUTH_LOGIN, params, onSuccess, (onError != null) ? onError : new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StoveProgress.destroyProgressBar();
                StoveLogger.e(TAG, "Valid Register Error...", error);
                if (mContext instanceof Activity) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(S.getString(mContext, "common_ui_label_networkcontents"));
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.show();
                }
            }
        });

        if (jsonObjReq != null) {
            StoveProgress.createProgressBar(mContext, false);
            jsonObjReq.setTag(TAG);
            mQueue.add(jsonObjReq);
        }
    }

    /**
     * Sends only the key. No game, device or push values are added, and the same default error
     * handling and progress bar apply.
     */
    public void requestGetResource(
            String key,
            Response.Listener<JSONObject> onSuccess,
            Response.ErrorListener onError) {


        Bundle params = new Bundle();
        params.putString("key", key);

        JsonObjectRequest jsonObjReq = StoveUtils.newStoveRequest(mContext, StoveURL.STOVE_SERVER_URL_SDKWEB_RESOURCE, params, onSuccess, (onError != null) ? onError : new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StoveProgress.destroyProgressBar();
                StoveLogger.e(TAG, "Valid Register Error...", error);
                if (mContext instanceof Activity) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(S.getString(mContext, "common_ui_label_networkcontents"));
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.show();
                }
            }
        });

        if (jsonObjReq != null) {
            StoveProgress.createProgressBar(mContext, false);
            jsonObjReq.setTag(TAG);
            mQueue.add(jsonObjReq);
        }
    }

    public void requestAutologin(
            String refreshToken,
            boolean isGuestLogin,
            Response.Listener<JSONObject> onSuccess) {
        requestAutologin(refreshToken, isGuestLogin, onSuccess, null);
    }

    /**
     * Sends a refresh_token grant. The token is omitted when empty, while push_id is always
     * present and sent as "" when none is stored, unlike join and login, which omit it.
     */
    public void requestAutologin(
            String refreshToken,
            boolean isGuestLogin,
            Response.Listener<JSONObject> onSuccess,
            Response.ErrorListener onError) {

        Bundle params = new Bundle();

        params.putString("market_game_id", OnlineSetting.getInstance().getMarketGameId());
        params.putString("game_version", StoveUtils.getAppVersion(mContext));
        params.putBundle("device_info", StoveUtils.getBundleDeviceInfo(mContext));

        if (!TextUtils.isEmpty(refreshToken))
            params.putString("refresh_token", refreshToken);

        String push_id = StoveShare.getGCMRegID(mContext);
        if (!TextUtils.isEmpty(push_id)) {
            params.putString("push_id", push_id);
        } else {
            params.putString("push_id", "");
        }

        // guest_flag is sent only for guests. Non-guest refreshes carry no flag at all rather than
        // a zero.
        if (isGuestLogin)
            params.putInt("guest_flag", 1);

        params.putString("grant_type", "refresh_token");
        params.putString("client_id", StoveConfig.STOVE_CLIENT_ID);
        params.putString("client_secret", StoveConfig.STOVE_CLIENT_SECRET);

        JsonObjectRequest jsonObjReq = StoveUtils.newStoveRequest(mContext, StoveURL.STOVE_SERVER_API_AUTH_AUTO_LOGIN, params, onSuccess, (onError != null) ? onError : new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StoveProgress.destroyProgressBar();
                StoveLogger.e(TAG, "Valid Register Error...", error);
                if (mContext instanceof Activity) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(S.getString(mContext, "common_ui_label_networkcontents"));
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.show();
                }
            }
        });

        if (jsonObjReq != null) {
            StoveProgress.createProgressBar(mContext, false);
            jsonObjReq.setTag(TAG);
            mQueue.add(jsonObjReq);
        }
    }

    /**
     * The refresh token is read through mContext, and the context argument is used only to read
     * the stored login type. For a non-guest call, a stored login type of 0 still marks the
     * request as guest. For example, isGuestLogin false with stored type 0 sends the login refresh
     * token together with guest_flag 1.
     */
    public void requestAutologin(
            Context context,
            boolean isGuestLogin,
            Response.Listener<JSONObject> onSuccess,
            Response.ErrorListener onError) {

        final String refreshToken;
        boolean isGuest = false;

        if (isGuestLogin) {
            // Guest refresh tokens come from StoveFile, while account logins use the token that
            // saveLoginInfo writes to StoveShare.
            refreshToken = StoveFile.getGuestRefreshToken();
            isGuest = true;

        } else {
            refreshToken = StoveShare.getLoginRefreshToken(mContext);
            if (StoveShare.getLoginType(context) == 0)
                isGuest = true;
        }

        requestAutologin(refreshToken, isGuest, onSuccess, onError);
    }

    /**
     * Unlike the Context overload, this does not check the stored login type, so guest_flag
     * follows isGuestLogin alone. It passes no error listener, so the default dialog handler is
     * used.
     */
    public void requestAutologin(
            boolean isGuestLogin,
            Response.Listener<JSONObject> onSuccess) {

        final String refreshToken;

        if (isGuestLogin) {
            refreshToken = StoveFile.getGuestRefreshToken();

        } else {
            refreshToken = StoveShare.getLoginRefreshToken(mContext);
        }

        requestAutologin(refreshToken, isGuestLogin, onSuccess);
    }

    /**
     * Puts the account and access token into Stove, computes the expiry time, sets the heartbeat
     * interval and saves what auto login needs. It returns a LoginInfo holding a subset of the
     * account fields.
     */
    public LoginInfo saveLoginInfo(AccountInfo accountInfo, long expires_in, String accessToken, String refresh_token) {

        Stove.setAccountInfo(accountInfo);

        Stove.setAccessToken(mContext, accessToken);

        Stove.setExpiresIn(expires_in);
        // The expiry time is read from Stove only after setExpiresIn has stored the new lifetime.
        Stove.setExpire_time(mContext, Stove.getNewExpiresTime());

        // The heartbeat interval becomes half the token lifetime, using long division, so
        // expires_in 3599 gives 1799. The value is left unchanged when the heartbeat test flag is
        // set.
        if (!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST)
            HeartbeatService.HEART_BEAT_TIME = Math.round(expires_in / 2L);

        // 자동 로그인을 위하여 refresh token을 저장.
        StoveShare.setLoginRefreshToken(mContext, accountInfo.getRefresh_token());
        // This stored account type is what requestAutologin(Context, ...) compares with 0 to
        // decide whether to send guest_flag.
        StoveShare.setLoginType(mContext, accountInfo.getAccount_type());

        // Only accounts of type 1 are added to the recent login list.
        if (accountInfo.getAccount_type() == 1) {
            StoveLoginInfoManager.addRecentLoginInfo(mContext, accountInfo);
        }

        // Only these six account fields are copied into the returned object, and no tokens other
        // than the game access token are included.
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setAccountType(accountInfo.getAccount_type());
        loginInfo.setMemberId(accountInfo.getMemberId());
        loginInfo.setMemberNo(accountInfo.getMember_no());
        loginInfo.setNickname(accountInfo.getAccount_nickname());
        loginInfo.setProfileImgUrl(accountInfo.getProfile_img_url());
        loginInfo.setGame_access_token(accountInfo.getGame_access_token());

        return loginInfo;
    }
}
