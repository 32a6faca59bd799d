/*
 * Fetches the current member's push settings with a GET request and parses them into a
 * GetPushResult. Any exception becomes loadFail(39001) and a null return.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.GetPushResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

public class GetPushLoader extends LoadTask<GetPushResult> {
    private static final String TAG = "GetPushLoader";

    private Context context;

    public GetPushLoader(Context context, OnLoadListener<GetPushResult> listener) {
        super(listener);
        this.context = context;
    }

    @Override
    public GetPushResult onTask() {
        GetPushResult result = null;
        try {
            result = getPushInfo();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }
        return result;
    }

    /**
     * 푸시정보 얻어오기
     *
     * @return {@link GetPushResult}
     */
    private GetPushResult getPushInfo() {
        StoveLogger.d(TAG, "getPushInfo()");

        // The URL constant is a format template. The member number is filled into it when the task
        // runs, not when the loader is built.
        return new StoveUrlRequest()
                .requestGet(context, String.format(StoveURL.STOVE_SERVER_URL_MEMBER_GET_PUSHSTATE,
                        Stove.getMemberNo()),
                        GetPushResult.class);
    }
}
