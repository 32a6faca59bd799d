package com.tencent.midas.oversea.comm;

// Stand-in for Midas's wait dialog.

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class APUICommonMethod {
    private static ProgressDialog sWaitDialog;

    public static void showWaitDialog(Context context, String message, boolean cancelable,
                                      DialogInterface.OnCancelListener listener) {
        dismissWaitDialog();
        sWaitDialog = ProgressDialog.show(context, null, message, true, cancelable, listener);
    }

    public static void dismissWaitDialog() {
        if (sWaitDialog != null) {
            sWaitDialog.dismiss();
            sWaitDialog = null;
        }
    }
}
