/*
 * Records a crash marker before the app dies. On an uncaught exception it saves the transaction
 * id, member number, market game id and current time as JSON through StoveShare. It then hands the
 * exception to the handler that was the default when this one was built.
 */
package com.fenvozo.stovesdkcore.utils;

import android.content.Context;

import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.AnalysisUnCaughtEntity;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;

/**
 * Uncaught Exception을 처리한다.
 */
public class StoveUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final String TAG = "StoveUncaughtExceptionHandler";
    private Thread.UncaughtExceptionHandler uncaughtHandler;

    private Context context;

    public StoveUncaughtExceptionHandler(Context context) {
        // The default handler is kept from construction time, so normal crash handling can still
        // run after the record is saved.
        uncaughtHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        StoveLogger.e(TAG, "uncaughtException()");

        AnalysisUnCaughtEntity itemData = new AnalysisUnCaughtEntity();
        itemData.setTransaction_id(StoveLogger.getTranID());
        itemData.setMember_no(Stove.getMemberNo());
        itemData.setMarket_game_id(OnlineSetting.getInstance().getMarketGameId());
        itemData.setRegistration_date(System.currentTimeMillis());

        StoveShare.setUncaughtInfo(context, StoveGson.gson.toJson(itemData));

        // Delegating last keeps the platform's usual crash behavior, such as ending the process,
        // after the record is stored.
        uncaughtHandler.uncaughtException(t, e);
    }
}
