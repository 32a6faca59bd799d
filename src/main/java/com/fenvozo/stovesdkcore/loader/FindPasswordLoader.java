/*
 * Requests a password reset for an email address. The address and a language tag are posted, and
 * the reply is parsed into a BaseResult. Any exception becomes loadFail(39001, "Network Error.")
 * and a null result.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.FindPasswordEntity;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.Locale;

public class FindPasswordLoader extends LoadTask<BaseResult> {
    private final String TAG = "FindPasswordLoader";

    private Context context;
    private String email;

    public FindPasswordLoader(Context context, String email, OnLoadListener<BaseResult> listener) {
        super(listener);
        this.context = context;
        this.email = email;
    }

    @Override
    public BaseResult onTask() {
        BaseResult result = null;
        try {
            result = findPassword();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }
        return result;
    }

    /**
     * 비밀번호 찾기 요청
     *
     * @return {@link BaseResult}
     */
    private BaseResult findPassword() {
        // The locale comes from StoveUtils.getCurrentLocale with the context, not from
        // Locale.getDefault as in the cross-promotion loaders.
        Locale locale = StoveUtils.getCurrentLocale(context);
        // Joins language and country with a hyphen. For example, "en" and "US" give "en-US". A
        // locale with no country gives "en-", because an empty country still gets the hyphen.
        String language = String.format("%s-%s", locale.getLanguage(), locale.getCountry());
        FindPasswordEntity findPasswordEntity = new FindPasswordEntity();
        findPasswordEntity.setEmail(email);
        findPasswordEntity.setLanguage(language);
        return new StoveUrlRequest()
                .requestPost(context, StoveURL.STOVE_SERVER_API_AUTH_FIND_PASSWORD, findPasswordEntity, BaseResult.class);
    }
}
