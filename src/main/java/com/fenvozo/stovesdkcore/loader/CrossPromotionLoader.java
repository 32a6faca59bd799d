/*
 * Fetches cross-promotion info with a GET request. The device's default language and country are
 * passed, and the reply is parsed into a CrossPromotionResult. Any exception becomes
 * loadFail(39001) and a null return.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.CrossPromotionResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.Locale;

public class CrossPromotionLoader extends LoadTask<CrossPromotionResult> {
    private static final String TAG = "CrossPromotionLoader";

    private Context context;

    public CrossPromotionLoader(Context context, OnLoadListener<CrossPromotionResult> listener) {
        super(listener);
        this.context = context;
    }

    @Override
    public CrossPromotionResult onTask() {
        CrossPromotionResult result = null;
        try {
            result = getCrossPromotionInfo();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }
        return result;
    }

    /**
     * 크로스 프로모션 정보
     *
     * @return {@link CrossPromotionResult}
     */
    private CrossPromotionResult getCrossPromotionInfo() {
        StoveLogger.d(TAG, "getCrossPromotionInfo()");
        // Language and country are read each time the task runs, so a change to the default locale
        // is picked up on the next load.
        Locale locale = Locale.getDefault();
        return new StoveUrlRequest()
                .requestGet(context, StoveURL.STOVE_SERVER_URL_MEMBER_CROSS_PROMOTION,
                        CrossPromotionResult.class, locale.getLanguage(), locale.getCountry());
    }
}
