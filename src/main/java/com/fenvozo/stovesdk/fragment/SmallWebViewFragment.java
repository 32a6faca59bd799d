/*
 * Shows a titled web page inside a fixed 660-by-660 scalable white panel, with a back control and
 * title bar above a web view. The caller supplies the title and URL through setTitleWithUrl before
 * the view is created. onCreateView falls back to the saved bundle only when neither was supplied,
 * and onSaveInstanceState writes both back under the same "title" and "url" keys. layoutInit adds
 * the drawn panel and only then calls loadUrl, so drawLayout has already assigned mWvContent by
 * that point.
 */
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

public class SmallWebViewFragment extends BaseWebFragment {
    private final String TAG = "SmallWebViewFragment";

    /**
     * Set from the activity in onAttach and cleared in onDestroy; every view this fragment creates
     * uses it as its Context.
     */
    private Context mContext; // context

    /**
     * Transparent touch area that the click listener compares by identity; it is reassigned each
     * time drawLayout runs.
     */
    private View vBack;
    private String title, url;

    public SmallWebViewFragment() {
    }

    /**
     * Must be called before onCreateView for the values to appear; otherwise they come only from a
     * saved bundle.
     */
    public void setTitleWithUrl(String title, String url){
        this.title = title;
        this.url = url;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StoveLogger.d(TAG, "SmallWebViewFragment onCreate()");

        // Restores from the bundle only when both fields are null, so a caller-set title or URL is
        // never overwritten by saved state.
        if (title == null && url == null && savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            url = savedInstanceState.getString("url");
        }

        FrameLayout flBaseLayout = new FrameLayout(mContext);
        layoutInit(flBaseLayout);

        return flBaseLayout;
    }

    @Override
    public void invalidateNavigation(boolean isHome, boolean isBack, boolean isForward) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("url", url);
    }

    /**
     * Positions are in the ScalableLayout's 660x660 units: the title spans x 100 to 560, the
     * divider sits at y 80 with height 2, and the web view starts at y 82 with height 578, so 82 +
     * 578 fills the panel to 660.
     */
    private RelativeLayout drawLayout(){
        RelativeLayout rlBackground = new RelativeLayout(mContext);
        setHomeLayoutSize(rlBackground);
        rlBackground.setBackgroundColor(Color.WHITE);

        ScalableLayout slBody = new ScalableLayout(mContext, 660, 660);

        ImageView ivBack = new ImageView(mContext);
        ivBack.setBackgroundResource(S.getDrawableId(mContext, "navi_back_def"));
        slBody.addView(ivBack, 25, 22, 30, 30);

        // The 110x75 area at the top-left covers the 30x30 icon at (25, 22), giving a larger touch
        // target than the icon itself.
        vBack = new View(mContext);
        vBack.setClickable(true);
        slBody.addView(vBack, 0, 0, 110, 75);
        vBack.setOnClickListener(onClickListener);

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

    private void layoutInit(FrameLayout v){
        v.addView(drawLayout());
        loadUrl(url);


    }

    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if(v == vBack){
                getActivity().onBackPressed();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Releases the activity reference before the base class tears down.
        mContext = null;
        super.onDestroy();
    }

}
