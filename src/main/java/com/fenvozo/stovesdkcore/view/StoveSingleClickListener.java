package com.fenvozo.stovesdkcore.view;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops clicks coming within a short time of the last one it passed on.
 */
public abstract class StoveSingleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 600; // 밀리세컨드

    private long lastClickTime = 0;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }
}
