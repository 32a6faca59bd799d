/*
 * Asks the server for email certification of the current member via a GET request. The result is
 * parsed into a CertifiedEmailResult. Any exception becomes loadFail(39001) and a null return.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.CertifiedEmailResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

public class CertifiedEmailLoader extends LoadTask<CertifiedEmailResult> {
    private static final String TAG = "CertifiedEmailLoader";

    private Context context;

    public CertifiedEmailLoader(Context context, OnLoadListener<CertifiedEmailResult> listener) {
        super(listener);
        this.context = context;
    }

    @Override
    public CertifiedEmailResult onTask() {
        CertifiedEmailResult result = null;
        try {
            result = certifiedEmail();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }
        return result;
    }

    /**
     * 이메일 인증을 요청한다.
     *
     * @return {@link CertifiedEmailResult}
     */
    private CertifiedEmailResult certifiedEmail() {
        StoveLogger.d(TAG, "certifiedEmail()");
        // The member number is appended straight to the base URL. For example, member 12345
        // produces the base path followed by 12345, with no separator added here.
        return new StoveUrlRequest()
                .requestGet(context, StoveURL.STOVE_SERVER_URL_MEMBER_CERTIFIED_EMAIL + Stove.getMemberNo(),
                        CertifiedEmailResult.class);
    }
}
