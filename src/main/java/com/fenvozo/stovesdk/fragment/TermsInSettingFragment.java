/*
 * Builds a settings-style terms list entirely in code: a header with back and close over their
 * icons, an orange rule, and a scrolling column of three rows. onAttach keeps the activity as
 * mContext, and every view is built with it, so the view must be created between onAttach and
 * onDestroy, which clears it. One single-click listener serves all five clickable views and tells
 * them apart by reference. A row tap looks up its title, puts the game id into its url, and passes
 * a new TermsDetailFragment to replaceFragment with the palmple_container id and this class's name
 * as tag.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

/**
 * The terms pages reached from the settings. Each row opens its page in TermsDetailFragment on the
 * back stack.
 */
public class TermsInSettingFragment extends StoveCoreFragment {

    private final String TAG = "TermsInSettingFragment";

    /**
     * Set in onAttach and cleared in onDestroy; drawLayout, makeNode and showTerms all read it.
     */
    private Context mContext;
    /**
     * Transparent hit areas, 110 x 75 units, laid over the 30 x 30 icons so the tap target is
     * larger than what is drawn. The listener matches these views, not the icons.
     */
    private View vBack, vClose;
    /**
     * Kept as fields only so the shared listener can tell which row was tapped by comparing
     * references.
     */
    private ScalableLayout slTermsOfUse, slPrivacyPolicy, slPrivacyPolicyDetail;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout flBaseLayout = new FrameLayout(mContext);
        flBaseLayout.addView(drawLayout());
        return flBaseLayout;
    }

    /**
     * The settings' 660 x 660 grid: header y 0 to 80, rule at 80, rows from 82.
     */
    private RelativeLayout drawLayout() {
        RelativeLayout rlBackground = new RelativeLayout(mContext);
        setHomeLayoutSize(rlBackground);
        rlBackground.setBackgroundColor(Color.WHITE);

        // Every addView below gives x, y, width and height in this 660 x 660 unit space, and
        // setScale_TextSize sizes text in the same units.
        ScalableLayout slBody = new ScalableLayout(mContext, 660, 660);

        ImageView ivBack = new ImageView(mContext);
        ivBack.setBackgroundResource(S.getDrawableId(mContext, "navi_back_def"));
        // The icon has no listener. vBack is added after it, so it lies on top and takes the taps.
        slBody.addView(ivBack, 25, 22, 30, 30);

        vBack = new View(mContext);
        vBack.setClickable(true);
        slBody.addView(vBack, 0, 0, 110, 75);
        vBack.setOnClickListener(onClickListener);

        ImageView ivClose = new ImageView(mContext);
        ivClose.setBackgroundResource(S.getDrawableId(mContext, "navi_close_def"));
        // Mirrors the back icon: 660 - 25 - 30 = 605, so both icons sit 25 units in from their
        // edges at the same y of 22.
        slBody.addView(ivClose, 605, 22, 30, 30);

        vClose = new View(mContext);
        vClose.setClickable(true);
        // The close hit area spans x 550 to 660, the right edge of the header.
        slBody.addView(vClose, 550, 0, 110, 75);
        vClose.setOnClickListener(onClickListener);

        TextView tvTitle = new TextView(mContext);
        tvTitle.setText(S.getStringId(mContext, "setting_ui_button_accessterms"));
        tvTitle.setMaxLines(1);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
        tvTitle.setGravity(Gravity.CENTER);
        // The title spans x 100 to 560. It overlaps each 110-unit hit area by 10 units.
        slBody.addView(tvTitle, 100, 0, 460, 75);
        slBody.setScale_TextSize(tvTitle, 32);

        View vLine = new View(mContext);
        vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
        // A 2-unit rule at y 80, so the body below starts at y 82.
        slBody.addView(vLine, 0, 80, 660, 2);

        ScrollView svBody = new ScrollView(mContext);
        svBody.setVerticalScrollBarEnabled(false);
        // Height 578 = 660 - 82, so the scroll view fills the grid below the rule.
        slBody.addView(svBody, 0, 82, 660, 578);

        // A ScrollView holds a single child, so the rows are stacked in this column. The three
        // 90-unit rows take 270 of the 578 units.
        LinearLayout llBody = new LinearLayout(mContext);
        llBody.setOrientation(LinearLayout.VERTICAL);

        slTermsOfUse = makeNode(S.getString(mContext, "termsinsetting_ui_button_termsofuse"));
        llBody.addView(slTermsOfUse);
        slPrivacyPolicy = makeNode(S.getString(mContext, "termsinsetting_ui_button_privacypolicy"));
        llBody.addView(slPrivacyPolicy);
        slPrivacyPolicyDetail = makeNode(S.getString(mContext, "termsinsetting_ui_button_privacypolicydetail"));
        llBody.addView(slPrivacyPolicyDetail);

        svBody.addView(llBody);
        rlBackground.addView(slBody);

        return rlBackground;
    }

    /**
     * A 90-unit row with its title, the arrow and a divider, as the settings rows.
     */
    private ScalableLayout makeNode(String title) {
        // Each row is its own 660 x 90 grid, so it keeps the settings' proportions however wide
        // the screen is.
        ScalableLayout sl = new ScalableLayout(mContext, 660, 90);
        TextView tvTitle = new TextView(mContext);
        tvTitle.setText(title);
        tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
        tvTitle.setGravity(Gravity.CENTER_VERTICAL);
        sl.addView(tvTitle, 50, 0, 470, 90);
        sl.setScale_TextSize(tvTitle, 27);

        ImageView ivArrow = new ImageView(mContext);
        ivArrow.setImageResource(S.getDrawableId(mContext, "arrow_icon_gray"));
        // The arrow is centred vertically: (90 - 24) / 2 = 33. Its right edge at 598 + 12 = 610
        // leaves a 50-unit margin, matching the title's left inset of 50.
        sl.addView(ivArrow, 598, 33, 12, 24);
        sl.setClickable(true);
        sl.setBackgroundResource(S.getDrawableId(mContext, "selector_white_btn"));
        // The whole row is the click target. Its selector background gives it a pressed state.
        sl.setOnClickListener(onClickListener);

        View vLine = new View(mContext);
        vLine.setBackgroundColor(Color.parseColor("#e8e8e8"));
        // A 1-unit divider in the row's last unit, y 89 of 90.
        sl.addView(vLine, 0, 89, 660, 1);

        return sl;
    }

    /**
     * titleName is a string resource name, looked up here, not display text. url is a format
     * string with one %s.
     */
    private void showTerms(String titleName, String url) {
        TermsDetailFragment fragment = new TermsDetailFragment();
        // The terms urls take the game id in place of %s.
        fragment.setTitleWithUrl(S.getString(mContext, titleName), String.format(url, OnlineSetting.getInstance().getGameId()), true);
        replaceFragment(S.getIdsId(mContext, "palmple_container"), fragment, TermsInSettingFragment.class.getName());
    }

    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == vClose) {
                // Close calls finish(); back goes through the activity's back handling, which
                // unwinds the back stack.
                finish();
            } else if (v == vBack) {
                getActivity().onBackPressed();
            } else if (v == slTermsOfUse) {
                showTerms("termsinsetting_ui_button_termsofuse", StoveURL.STOVE_SERVER_URL_SDKWEB_TERMS_OF_USE);
            } else if (v == slPrivacyPolicy) {
                showTerms("termsinsetting_ui_button_privacypolicy", StoveURL.STOVE_SERVER_URL_SDKWEB_PRIVACYPOLICY);
            } else if (v == slPrivacyPolicyDetail) {
                showTerms("termsinsetting_ui_button_privacypolicydetail", StoveURL.STOVE_SERVER_URL_SDKWEB_PRIVACYPOLICY_DETAIL);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Drops the activity reference before the superclass teardown.
        mContext = null;
        super.onDestroy();
    }
}
