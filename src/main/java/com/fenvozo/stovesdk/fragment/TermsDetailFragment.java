package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

/**
 * One term's page: a title bar with back (and, from the settings, close) over a WebView. Pushed on
 * the back stack by the terms screens, so back returns to them.
 */
public class TermsDetailFragment extends BaseWebFragment {
    private final String TAG = "TermsDetailFragment";

    private Context mContext;

    private View vBack, vClose;
    private String title, url;
    private boolean isShowClose;

    public TermsDetailFragment() {
    }

    /**
     * Must be called before the view is built. isShowClose adds the close button that finishes the
     * whole SDK screen, as the settings pages have.
     */
    public void setTitleWithUrl(String title, String url, boolean isShowClose) {
        this.title = title;
        this.url = url;
        this.isShowClose = isShowClose;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StoveLogger.d(TAG, "TermsDetailFragment onCreate()");

        FrameLayout flBaseLayout = new FrameLayout(mContext);
        flBaseLayout.addView(drawLayout());
        loadUrl(url);

        return flBaseLayout;
    }

    @Override
    public void invalidateNavigation(boolean isHome, boolean isBack, boolean isForward) {

    }

    /**
     * Same 660 x 660 grid as the settings: header y 0 to 80, rule at 80, WebView from 82 to 660.
     */
    private RelativeLayout drawLayout() {
        RelativeLayout rlBackground = new RelativeLayout(mContext);
        setHomeLayoutSize(rlBackground);
        rlBackground.setBackgroundColor(Color.WHITE);

        ScalableLayout slBody = new ScalableLayout(mContext, 660, 660);

        ImageView ivBack = new ImageView(mContext);
        ivBack.setBackgroundResource(S.getDrawableId(mContext, "navi_back_def"));
        slBody.addView(ivBack, 25, 22, 30, 30);

        vBack = new View(mContext);
        vBack.setClickable(true);
        slBody.addView(vBack, 0, 0, 110, 75);
        vBack.setOnClickListener(onClickListener);

        if (isShowClose) {
            ImageView ivClose = new ImageView(mContext);
            ivClose.setBackgroundResource(S.getDrawableId(mContext, "navi_close_def"));
            slBody.addView(ivClose, 605, 22, 30, 30);

            vClose = new View(mContext);
            vClose.setClickable(true);
            slBody.addView(vClose, 550, 0, 110, 75);
            vClose.setOnClickListener(onClickListener);
        }

        TextView tvTitle = new TextView(mContext);
        tvTitle.setText(title);
        tvTitle.setMaxLines(1);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
        tvTitle.setGravity(Gravity.CENTER);
        slBody.addView(tvTitle, 100, 0, 460, 75);
        slBody.setScale_TextSize(tvTitle, 32);

        View vLine = new View(mContext);
        vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
        slBody.addView(vLine, 0, 80, 660, 2);

        mWvContent = new WebView(mContext);
        slBody.addView(mWvContent, 0, 82, 660, 578);

        rlBackground.addView(slBody);

        return rlBackground;
    }

    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == vBack) {
                getActivity().onBackPressed();
            } else if (v == vClose) {
                finish();
            }
        }
    };

    @Override
    public void onDestroy() {
        mContext = null;
        super.onDestroy();
    }
}
