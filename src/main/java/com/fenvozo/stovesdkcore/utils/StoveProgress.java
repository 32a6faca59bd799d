/*
 * Shows and removes one full-screen progress dialog held in a static field. createProgressBar
 * builds and shows the dialog only when none exists. destroyProgressBar dismisses it and clears
 * the field, so the next create can build a new one.
 */
package com.fenvozo.stovesdkcore.utils;

import android.content.Context;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class StoveProgress {
    private static final String TAG = "StoveProgress";
    private static StoveProgressDialog mStoveProgressDialog = null;

    public static void createProgressBar(Context context, boolean touchable) {
        StoveLogger.d(TAG, "createProgressBar");
        // A second create before destroy is ignored, and a null context shows nothing.
        if (mStoveProgressDialog == null && context != null) {
            mStoveProgressDialog = new StoveProgressDialog(context);

            // A touchable dialog can be cancelled with the back key; otherwise
            // setCancelable(false) keeps it up until destroyProgressBar is called.
            if (touchable) {
                //터치가능
                mStoveProgressDialog.setCancelable(true);
                mStoveProgressDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                mStoveProgressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                mStoveProgressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                //터치 안됨
                mStoveProgressDialog.setCancelable(false);
                // Both branches stretch the window to the full screen and remove the dimming
                // behind it.
                mStoveProgressDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                mStoveProgressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                mStoveProgressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }

            mStoveProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            mStoveProgressDialog.show();
        }
    }

    public static void destroyProgressBar() {
        StoveLogger.d(TAG, "destroyProgressBar");
        if (mStoveProgressDialog != null) {
            if (mStoveProgressDialog.isShowing()) {
                mStoveProgressDialog.dismiss();
            }
            // The field is cleared even when the dialog was not showing, so a stale instance is
            // never reused.
            mStoveProgressDialog = null;
        }
    }
}
