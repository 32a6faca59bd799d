package com.skplanet.dodo;

// Stand-in for OneStore's IAP plugin. There is no store here: every request is taken (its
// Bundle holds "req.id") and answered on the main thread with the user-canceled code "9100".

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class IapPlugin {
    private static final String CANCELED = "{\"result\":{\"code\":\"9100\",\"message\":\"canceled\"}}";
    private static int sNextId = 0;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface RequestCallback {
        void onResponse(IapResponse data);

        void onError(String reqId, String errCode, String errMsg);
    }

    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin();
    }

    public Bundle sendPaymentRequest(String appId, String productId, String productName, String tid,
                                     String bpInfo, RequestCallback callback) {
        return answer(callback);
    }

    public Bundle sendCommandRequest(String request, RequestCallback callback) {
        return answer(callback);
    }

    public void exit() {
        mHandler.removeCallbacksAndMessages(null);
    }

    private Bundle answer(final RequestCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("req.id", "req" + (++sNextId));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(new IapResponse(CANCELED));
            }
        });
        return bundle;
    }
}
