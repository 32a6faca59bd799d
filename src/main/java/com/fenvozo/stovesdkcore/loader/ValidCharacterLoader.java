/*
 * Sends a POST request with the member number, the market game id and a character number to the
 * character-check endpoint, and hands the parsed ValidCharacterResult to the listener through
 * LoadTask.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.ValidCharacterResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.HashMap;

/**
 * Checks the character chosen in the game for the current member.
 */
public class ValidCharacterLoader extends LoadTask<ValidCharacterResult> {
    private static final String TAG = "ValidCharacterLoader";

    private Context context;
    /**
     * This is sent as character_no with no check here, so zero or negative values reach the server
     * unchanged.
     */
    private long characterNo;

    public ValidCharacterLoader(Context context, long characterNo, OnLoadListener<ValidCharacterResult> listener) {
        super(listener);
        this.context = context;
        this.characterNo = characterNo;
    }

    @Override
    public ValidCharacterResult onTask() {
        ValidCharacterResult result = null;
        try {
            result = validCharacter();
        } catch (Exception e) {
            // Any exception is reported as 39001 "Network Error." and null is returned.
            loadFail(39001, "Network Error.");
        }
        // A null result with no loadFail means the request returned null, and LoadTask still
        // delivers it as onLoadSuccess(null).
        return result;
    }

    /**
     * 캐릭터 확인
     *
     * @return {@link ValidCharacterResult}
     */
    private ValidCharacterResult validCharacter() {
        StoveLogger.d(TAG, "validCharacter()");

        HashMap<String, Object> entity = new HashMap<>();
        // These values are read when the task runs on the background thread, so they reflect the
        // member signed in at that time, not the one signed in when the loader was built.
        entity.put("member_no", Stove.getMemberNo());
        entity.put("market_game_id", OnlineSetting.getInstance().getMarketGameId());
        entity.put("character_no", characterNo);

        return new StoveUrlRequest()
                .requestPost(context, StoveURL.STOVE_SERVER_API_AUTH_VAILD_CHARACTER, entity, ValidCharacterResult.class);
    }
}
