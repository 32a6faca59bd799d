/*
 * Performs an auto login as a LoadTask. onTask builds an AutoLoginEntity from a refresh token, the
 * app version, the market game id, device info and a push id. It then posts the entity to the
 * auto-login endpoint and returns the parsed AutoLoginResult. Any exception is reported through
 * loadFail with code 39001, and null is returned.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.AutoLoginEntity;
import com.fenvozo.stovesdkcore.models.AutoLoginResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

public class AutoLoginLoader extends LoadTask<AutoLoginResult> {
    private static final String TAG = "AutoLoginLoader";

    private Context mContext;
    /**
     * Set only by the three-argument constructor. It is used only when no refresh token is stored.
     */
    private String mRefreshToken;

    public AutoLoginLoader(Context context, OnLoadListener<AutoLoginResult> listener) {
        super(listener);
        mContext = context;
    }

    public AutoLoginLoader(Context context, String refreshToken, OnLoadListener<AutoLoginResult> listener) {
        super(listener);
        mContext = context;
        mRefreshToken = refreshToken;
    }

    @Override
    public AutoLoginResult onTask() {
        AutoLoginResult result = null;
        try {
            result = autoLogin(mContext);
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }
        return result;
    }

    /**
     * 자동 로그인을 요청한다.
     *
     * @param context
     * @return {@link AutoLoginResult}
     */
    private AutoLoginResult autoLogin(Context context) {
        StoveLogger.d(TAG, "autoLogin()");

        // account auto login
        AutoLoginEntity autoLoginEntity = new AutoLoginEntity();

        // refresh_token
        String refresh_token = StoveShare.getLoginRefreshToken(context);
        // The stored token takes priority. If it is null or empty, as judged by StoveUtils.isNull,
        // the constructor token is used. If both are missing, the entity's refresh token is left
        // unset.
        if (!StoveUtils.isNull(refresh_token)) {
            autoLoginEntity.setRefresh_token(refresh_token);
        } else if (mRefreshToken != null) {
            autoLoginEntity.setRefresh_token(mRefreshToken);
        }

        // game_version
        autoLoginEntity.setGame_version(StoveUtils.getAppVersion(context));

        // market_game_id
        autoLoginEntity.setMarket_game_id(OnlineSetting.getInstance().getMarketGameId());

        // device_info
        autoLoginEntity.setDevice_info(StoveUtils.getDeviceInfo(context));
        // The auto-login flag is cleared before the request is sent. It therefore stays false even
        // when the request below throws.
        StoveShare.setAutoLogin(mContext, false);

        // push_id
        String regId = StoveShare.getGCMRegID(context);
        // A missing registration id is sent as an empty string, so push_id is always set.
        if (!StoveUtils.isNull(regId)) {
            autoLoginEntity.setPush_id(regId);
        } else {
            autoLoginEntity.setPush_id("");
        }

        return new StoveUrlRequest()
                .requestPost(mContext, StoveURL.STOVE_SERVER_API_AUTH_AUTO_LOGIN,
                        autoLoginEntity, AutoLoginResult.class);
    }
}
