/*
 * Fetches a game access token with a GET request to the auth endpoint and parses the reply into a
 * GameAccessTokenResult. Any exception becomes loadFail(39001) and a null return.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.GameAccessTokenResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

public class GameAccessTokenLoader extends LoadTask<GameAccessTokenResult> {
    private static final String TAG = "GameAccessTokenLoader";

    private Context context;

    public GameAccessTokenLoader(Context context, OnLoadListener<GameAccessTokenResult> listener) {
        super(listener);
        this.context = context;
    }

    @Override
    public GameAccessTokenResult onTask() {
        GameAccessTokenResult result = null;
        try {
            result = getGameAccessToken();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }
        return result;
    }

    /**
     *  GameAccessToken 받기
     *
     *  @return {@link GameAccessTokenResult}
     */
    private GameAccessTokenResult getGameAccessToken() {
        StoveLogger.d(TAG, "getGameAccessToken()");

        // No parameters or member id are added here. The request uses the fixed endpoint constant
        // exactly as it is.
        return new StoveUrlRequest()
                .requestGet(context, StoveURL.STOVE_SERVER_API_AUTH_GAMEACCESSTOKEN,
                        GameAccessTokenResult.class);
    }
}
