/*
 * Joins a cross promotion. A nickname number and a promotion sequence are posted, along with the
 * device's default language and country, and the reply is parsed into a BaseResult. Any exception
 * becomes loadFail(39001) and a null result.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.CrossPromotionEntity;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.Locale;

public class CrossPromotionJoinLoader extends LoadTask<BaseResult> {
    private static final String TAG = "CrossPromotionJoinLoader";

    private Context context;
    private long nickname_no;
    private int pm_master_seq;

    public CrossPromotionJoinLoader(Context context, long nickname_no, int pm_master_seq, OnLoadListener<BaseResult> listener) {
        super(listener);
        this.context = context;
        this.nickname_no = nickname_no;
        this.pm_master_seq = pm_master_seq;
    }

    @Override
    public BaseResult onTask() {
        BaseResult result = null;
        try {
            result = joinCrossPromotion();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }
        return result;
    }

    /**
     * 크로스프로모션 가입요청
     *
     * @return {@link BaseResult}
     */
    private BaseResult joinCrossPromotion() {
        StoveLogger.d(TAG, "joinCrossPromotion()");
        CrossPromotionEntity crossPromotionEntity = new CrossPromotionEntity();

        crossPromotionEntity.setNickname_no(nickname_no);
        crossPromotionEntity.setPm_master_seq(pm_master_seq);

        // Uses the JVM default Locale, not the app-selected locale used by FindPasswordLoader. For
        // example, a device default of Korean in Korea passes "ko" and "KR" as separate arguments.
        Locale locale = Locale.getDefault();
        return new StoveUrlRequest()
                .requestPost(context, StoveURL.STOVE_SERVER_URL_MEMBER_CROSS_PROMOTION_JOIN, crossPromotionEntity,
                        BaseResult.class, locale.getLanguage(), locale.getCountry());
    }
}
