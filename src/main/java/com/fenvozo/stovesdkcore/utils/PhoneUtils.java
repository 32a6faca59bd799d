package com.fenvozo.stovesdkcore.utils;

import android.content.Context;

/**
 * 단말 상태
 */
public class PhoneUtils {

    /**
     * Same check as {@link StoveUtils#isAvailableNetwork(Context)}.
     */
    public static boolean isNetworkConnected(Context context) {
        return StoveUtils.isAvailableNetwork(context);
    }
}
