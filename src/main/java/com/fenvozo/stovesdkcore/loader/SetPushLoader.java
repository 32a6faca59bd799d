/*
 * Sets a member's push state in the background through LoadTask: onTask calls setPushInfo, which
 * sends a PUT with an empty map to the push-state URL built from the member number and the flag,
 * and the listener gets the parsed SetPushResult on the main thread.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.SetPushResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.HashMap;

/**
 * Sets the push state of the current member.
 */
public class SetPushLoader extends LoadTask<SetPushResult> {
    private static final String TAG = "SetPushLoader";

    private Context context;
    /**
     * Appended to the URL by string concatenation, so it becomes the text "true" or "false".
     */
    private boolean isActive;

    public SetPushLoader(Context context, boolean isActive, OnLoadListener<SetPushResult> listener) {
        super(listener);
        this.context = context;
        this.isActive = isActive;
    }

    @Override
    public SetPushResult onTask() {
        SetPushResult result = null;
        try {
            result = setPushInfo();
        } catch (Exception e) {
            // Any exception becomes code 39001; LoadTask then delivers only onLoadFail, so the
            // null result returned below never reaches onLoadSuccess.
            loadFail(39001, "Network Error.");
        }
        return result;
    }

    /**
     * 푸시정보 설정
     *
     * @return {@link SetPushResult}
     */
    private SetPushResult setPushInfo() {
        StoveLogger.d(TAG, "setPushInfo()");

        // The member number fills the placeholder and the active flag goes after "/active/".
        return new StoveUrlRequest()
                .requestPut(context, String.format(StoveURL.STOVE_SERVER_URL_MEMBER_SET_PUSHSTATE,
                        Stove.getMemberNo()) + isActive,
                        new HashMap<String, Object>(), SetPushResult.class, true);
    }
}
