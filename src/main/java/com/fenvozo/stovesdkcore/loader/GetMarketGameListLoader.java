/*
 * Fetches the market game list from the billing endpoint with a GET request and parses it into a
 * GetMarketGameListResult. Any exception becomes loadFail(39001) and a null return.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.GetMarketGameListResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

public class GetMarketGameListLoader extends LoadTask<GetMarketGameListResult> {
    private static final String TAG = "GetMarketGameListLoader";

    private Context context;

    public GetMarketGameListLoader(Context context, OnLoadListener<GetMarketGameListResult> listener) {
        super(listener);
        this.context = context;
    }

    @Override
    public GetMarketGameListResult onTask() {
        GetMarketGameListResult result = null;
        try {
            result = getGameList();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }
        return result;
    }

    /**
     *  게임리스트 얻어오기
     *
     *  @return {@link GetMarketGameListResult}
     */
    private GetMarketGameListResult getGameList() {
        StoveLogger.d(TAG, "getGameList()");

        // The endpoint constant is used unchanged, so the list does not depend on the member or
        // the locale.
        return new StoveUrlRequest()
                .requestGet(context, StoveURL.STOVE_SERVER_API_BILLING_MARKET_GAME_LIST,
                        GetMarketGameListResult.class);
    }
}
