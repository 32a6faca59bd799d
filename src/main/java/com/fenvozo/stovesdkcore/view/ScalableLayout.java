package com.fenvozo.stovesdkcore.view;

import android.app.Activity;
import android.content.Context;

/**
 * The scalable layout library's layout, plus the scale that its size gets on the screen.
 */
public class ScalableLayout extends com.ssomai.android.scalablelayout.ScalableLayout {

    public ScalableLayout(Context context, float scaleWidth, float scaleHeight) {
        super(context, scaleWidth, scaleHeight);
    }

    /**
     * The factor from layout units to pixels when the layout spans the screen's width, e.g. 1.8
     * for a 530-unit layout on a 954-pixel-wide screen. It is known before the first layout pass.
     */
    public float getScale(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels / getScaleWidth();
    }
}
