/*
 * Sends one extra resume invoke to StoveSdk the first time a Stove result arrives, using creation
 * of a private singleton as a run-once flag.
 */
package com.tencent.imsdk.extend.stove.base;

import android.content.Context;

import com.fenvozo.stovesdk.api.StoveSdk;
import com.tencent.imsdk.tool.etc.IMLogger;

/**
 * 首次收到Stove回调时，补调一次Stove的onResume接口（仅执行一次）
 */
public class StoveInvokeFactory {
    private static volatile StoveInvokeFactory instance = null;

    private StoveInvokeFactory() {
    }

    /**
     * 第一次调用时向Stove补发一次onResume
     *
     * @param ctx
     */
    public static void fixStoveInitBug(Context ctx) {

        // Only the first caller creates the instance. A null ctx on that first call still uses up
        // the single run, so no resume is sent later.
        if (instance == null) {
            synchronized (StoveInvokeFactory.class) {
                if (instance == null) {
                    instance = new StoveInvokeFactory();


                    if (null != ctx) {
                        IMLogger.d(" stove callback init , onresume is execute ! ");
                        StoveSdk.getInstance().invoke(ctx, 9992);
                    }

                }
            }
        }

    }

}
