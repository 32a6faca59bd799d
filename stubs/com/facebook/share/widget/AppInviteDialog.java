package com.facebook.share.widget;

// Stand-in for the Facebook SDK's app invite dialog. There is no Facebook app here, so it can't be
// shown unless a test sets how the player answers it; then show hands that answer to the
// fragment's onActivityResult on the main thread, as the Facebook dialog's activity would.

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    /** Only a test sets this: true invites, false cancels; null (no Facebook app) can't show. */
    public static volatile Boolean answer;

    public static boolean canShow() {
        return answer != null;
    }

    public static void show(final Fragment fragment, AppInviteContent content) {
        final Boolean invites = answer;
        if (invites == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle args = new Bundle();
                args.putInt("didComplete", 1);
                args.putString("completionGesture", invites ? "post" : "cancel");
                Intent data = new Intent().putExtra("com.facebook.platform.protocol.RESULT_ARGS", args);
                fragment.onActivityResult(CallbackManagerImpl.RequestCodeOffset.AppInvite.toRequestCode(), Activity.RESULT_OK, data);
            }
        });
    }
}
