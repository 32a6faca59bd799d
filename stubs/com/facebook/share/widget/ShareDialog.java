package com.facebook.share.widget;

// Stand-in for the Facebook SDK's share dialog. There is no Facebook app here, so it can't be
// shown unless a test sets how the player answers it; then show answers that on the main thread.

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;

public class ShareDialog {
    /** Only a test sets this: true shares, false cancels; null (no Facebook app) can't show. */
    public static volatile Boolean answer;

    private FacebookCallback<Sharer.Result> mCallback;

    public ShareDialog(Activity activity) {
    }

    public boolean canShow(Object content) {
        return answer != null;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        mCallback = callback;
    }

    public void show(Object content) {
        final Boolean shares = answer;
        final FacebookCallback<Sharer.Result> callback = mCallback;
        if (shares == null || callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shares) {
                    callback.onSuccess(new Sharer.Result());
                } else {
                    callback.onCancel();
                }
            }
        });
    }
}
