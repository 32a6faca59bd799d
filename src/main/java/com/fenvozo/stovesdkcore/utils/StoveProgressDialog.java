/*
 * Shows a default spinning progress bar centered in a frame, in a dialog with no title and a
 * see-through window background.
 */
package com.fenvozo.stovesdkcore.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A borderless dialog that shows a spinning progress bar in its middle.
 */
public class StoveProgressDialog extends Dialog {

    public StoveProgressDialog(Context context) {
        super(context);
        // Requested before setContentView, since the platform refuses window features asked for
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        FrameLayout layout = new FrameLayout(context);
        ProgressBar progressBar = new ProgressBar(context);
        // Wrap-content size with center gravity keeps the spinner at its own size in the middle.
        layout.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(layout);
    }
}
