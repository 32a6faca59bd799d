/*
 * Checks a password for the current member. The member number, the given password and the market
 * game id are posted, and the reply is parsed into a BaseResult. Any exception during the request
 * becomes loadFail(39001, "Network Error.") and a null result.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.CheckPasswordEntity;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

public class CheckPasswordLoader extends LoadTask<BaseResult> {
    private static final String TAG = "CheckPasswordLoader";

    private Context context;
    private String password;

    public CheckPasswordLoader(Context context, String password, OnLoadListener<BaseResult> listener) {
        super(listener);
        this.context = context;
        this.password = password;
    }

    @Override
    public BaseResult onTask() {
        BaseResult result = null;
        try {
            result = checkPassword();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }
        return result;
    }

    /**
     * 스토브 비밀번호 체크
     *
     * @return {@link BaseResult}
     */
    private BaseResult checkPassword() {
        StoveLogger.d(TAG, "checkPassword()");
        // The member number comes from the Stove static state when the task runs, not when the
        // loader is built. It therefore reflects whichever member is current at that moment.
        CheckPasswordEntity checkPasswordEntity = new CheckPasswordEntity();
        checkPasswordEntity.setMember_no(Stove.getMemberNo());
        checkPasswordEntity.setPassword(password);
        checkPasswordEntity.setMarket_game_id(OnlineSetting.getInstance().getMarketGameId());

        return new StoveUrlRequest()
                .requestPost(context, StoveURL.STOVE_SERVER_URL_MEMBER_CHECK_PASSWORD, checkPasswordEntity, BaseResult.class);
    }
}
