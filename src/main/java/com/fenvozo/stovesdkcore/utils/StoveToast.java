/*
 * Shows toasts for SDK messages only while StoveConfig.STOVE_FLAG_SHOW_LOG is set; unlike the
 * logger, STOVE_FLAG_HELP_LOG alone does not enable them. The plain showToast overloads show the
 * toast on the calling thread. showDevToast posts to the main looper, so it can be called from any
 * thread.
 */
package com.fenvozo.stovesdkcore.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.fenvozo.stovesdkcore.StoveConfig;

/**
 * 스토브 토스트 관련 유틸 클래스
 */
public class StoveToast {
    /**
     * A null context or a cleared flag shows nothing.
     */
    public static void showToast(Context context, String message) {
        if (StoveConfig.STOVE_FLAG_SHOW_LOG && context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, String message, int length) {
        if (StoveConfig.STOVE_FLAG_SHOW_LOG && context != null) {
            Toast.makeText(context, message, length).show();
        }
    }

    /**
     * stringId is a string resource id, resolved through the context.
     */
    public static void showToast(Context context, int stringId) {
        if (StoveConfig.STOVE_FLAG_SHOW_LOG && context != null) {
            Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, int stringId, int length) {
        if (StoveConfig.STOVE_FLAG_SHOW_LOG && context != null) {
            Toast.makeText(context, stringId, length).show();
        }
    }

    /**
     * 메인 Looper의 Handler로 Post하여 토스트를 표시한다.
     *
     * @param context
     * @param methodName
     * @param retCode
     * @param retMsg
     */
    public static void showDevToast(final Context context, final String methodName, final int retCode, final String retMsg) {
        if (null != context) {
            // Posting with zero delay still runs the toast later on the main thread, after the
            // current main-thread work finishes.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag is read when the runnable runs, not when it is posted.
                    if (StoveConfig.STOVE_FLAG_SHOW_LOG) {
                        // For methodName "login", retCode 0 and retMsg "ok", the text is "[login]
                        // Code : 0 Msg : ok".
                        Toast.makeText(context, "[" + methodName + "] " + "Code : " + retCode + " Msg : " + retMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            }, 0);
        }
    }

    public static void showDevToast(final Context context, final String methodName, final int retCode, final String retMsg, final int length) {
        if (null != context) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (StoveConfig.STOVE_FLAG_SHOW_LOG) {
                        Toast.makeText(context, "[" + methodName + "] " + "Code : " + retCode + " Msg : " + retMsg, length).show();
                    }
                }
            }, 0);
        }
    }
}
