package com.facebook.share.widget;

// Stand-in for the Facebook SDK's app invite dialog. There is no Facebook app here, so it can
// never be shown.

import android.support.v4.app.Fragment;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    public static boolean canShow() {
        return false;
    }

    public static void show(Fragment fragment, AppInviteContent content) {
    }
}
