/*
 * Builds the login screen entirely in code, with no layout file, and sends the entered email and
 * password to requestLogin using the request id taken from the launching intent. onCreateView
 * wraps everything in a FrameLayout, and layoutInit picks the landscape or portrait builder. Both
 * builders assign the same view fields, and layoutInit then wires them to the shared click
 * listener and fills in any preset credentials. The login button is enabled only while both inputs
 * report themselves checked. On an orientation change the whole tree is discarded and rebuilt
 * through layoutInit, so every field then points at new view instances.
 */
package com.fenvozo.stovesdk.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

public class LoginFragment extends StoveCoreFragment {

    private final String TAG = "LoginFragment";

    /**
     * Read from the "palmple_requestid" intent extra in onCreateView and passed unchanged to
     * requestLogin; it stays null when the extra is absent.
     */
    private String requestId;
    /**
     * Preset credentials. They are copied into the inputs only inside layoutInit, so they show on
     * the next build or rebuild of the view.
     */
    private String mId;
    private String mPassword;

    // 회원가입
    private TextView tvJoin;

    // Id, Password 입력
    private StoveEditText etId;
    private StoveEditText etPassword;

    // 로그인
    private Button btConfirm;

    // 닫기
    private Button btBack;

    // 비밀번호 찾기
    private TextView tvFindPw;

    /*
     * Đặt tài khoản
     */
    public void setIdPasswd(String id, String password) {
        mId = id;
        mPassword = password;
    }

    /**
     * Shared by both inputs: each time either one reports a check, the button's enabled state is
     * recomputed from both, so one valid field alone never enables login.
     */
    private StoveEditText.StoveEditTextCallback editTextCallback = new StoveEditText.StoveEditTextCallback() {
        @Override
        public void onChecked() {
            if (etId.isChecked() && etPassword.isChecked()) {
                btConfirm.setEnabled(true);
            } else {
                btConfirm.setEnabled(false);
            }
        }
    };

    /**
     * One listener serves all four controls and tells them apart by identity. This works only
     * because layoutInit attaches it after the builder has assigned the current instances to the
     * fields.
     */
    private StoveSingleClickListener clickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == btConfirm) {
                // Reads the text from the inputs at click time, not from mId or mPassword, so
                // edits the user made after prefilling are what get sent.
                requestLogin(getActivity(), requestId, 1, etId.getText().toString(), etPassword.getText().toString(), null);
            } else if (v == tvJoin) {
                // move Join Fragment
                replaceFragment(
                        S.getIdsId(getActivity(), "palmple_container"),
                        new JoinFragment(),
                        LoginFragment.class.getName());
            } else if (v == btBack) {
                // Back is delegated to the host activity rather than handled by this fragment.
                getActivity().onBackPressed();
            } else if (v == tvFindPw) {
                replaceFragment(
                        S.getIdsId(getActivity(), "palmple_container"),
                        new FindPasswordFragment(),
                        LoginFragment.class.getName());
            }
        }
    };

    /**
     * Sizes the popup box from the screen and centers it in the FrameLayout. Landscape example:
     * heightPixels 1080 gives 1080 - 324 = 756 high and 1512 wide. Portrait example: widthPixels
     * 1080 gives 1080 - 108 = 972 wide and (int)(972 * 1.3) = 1263 high.
     */
    private void setLayoutSize(RelativeLayout view, boolean isLandscape) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int viewLayoutWidth;
        int viewLayoutHeight;

        if(isLandscape) {
            viewLayoutHeight = (int)(metrics.heightPixels - (metrics.heightPixels * 0.3));
            // A 2:1 box matches the 1100 x 550 design space that drawLandscapeLayout gives its
            // ScalableLayout.
            viewLayoutWidth = viewLayoutHeight * 2;
        }
        else {
            viewLayoutWidth = (int)(metrics.widthPixels - (metrics.widthPixels * 0.1));
            // The 1.3 ratio matches the 500 x 650 design space used in drawPortraitLayout.
            viewLayoutHeight = (int)(viewLayoutWidth * 1.3);
        }

        // FrameLayout params are required because the returned box is added directly to the
        // FrameLayout root in layoutInit.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                viewLayoutWidth,
                viewLayoutHeight,
                Gravity.CENTER
        );
        view.setLayoutParams(lp);
    }

    /**
     * Places the logo and title on the left and the form on the right. All positions and sizes are
     * in the 1100 x 550 units passed to the ScalableLayout constructor.
     */
    private RelativeLayout drawLandscapeLayout() {
        RelativeLayout rlBackground = new RelativeLayout(getActivity());
        setLayoutSize(rlBackground, true);
        rlBackground.setBackgroundResource(S.getDrawableId(getActivity(), "popup_box"));

        ScalableLayout slBody = new ScalableLayout(getActivity(), 1100, 550);

        // Back button
        btBack = new Button(getActivity());
        btBack.setBackgroundResource(S.getDrawableId(getActivity(), "btn_back"));
        slBody.addView(btBack, 25, 25, 70, 70);

        // Stove login image
        ImageView ivLogo = new ImageView(getActivity());
        ivLogo.setBackgroundResource(S.getDrawableId(getActivity(), "stove_login"));
        slBody.addView(ivLogo, 140, 150, 280, 70);

        // main label
        TextView tvTitle = new TextView(getActivity());
        tvTitle.setText(S.getStringId(getActivity(), "login_ui_label_main"));
        tvTitle.setTextColor(S.getColor(getActivity(), "C_ff5000"));
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setIncludeFontPadding(false);
        slBody.addView(tvTitle, 30, 265, 480, 130);
        slBody.setScale_TextSize(tvTitle, 50);

        /**
         * Id
         */
        ImageView ivIdIcon = new ImageView(getActivity());
        ivIdIcon.setBackgroundResource(S.getDrawableId(getActivity(), "ic_username"));
        slBody.addView(ivIdIcon, 585, 90, 36, 36);

        etId = new StoveEditText(getActivity());
        // A background resource of 0 clears the default field background; the separate input_line
        // views below draw the underline instead.
        etId.setBackgroundResource(0);
        etId.setHint(S.getStringId(getActivity(), "login_ui_input_email"));
        etId.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etId.setTextColor(Color.BLACK);
        etId.setGravity(Gravity.CENTER_VERTICAL);
        etId.setSingleLine(true);
        etId.setMaxLines(1);
        etId.setIncludeFontPadding(false);
        // Registers the shared callback, which decides when the login button becomes enabled.
        etId.setTypeAndCallback(StoveEditText.TYPE_EMAIL, editTextCallback);
        slBody.addView(etId, 637, 70, 410, 80);
        slBody.setScale_TextSize(etId, 32);

        View vIdBar = new View(getActivity());
        vIdBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
        slBody.addView(vIdBar, 570, 150, 450, 3);

        /**
         * Password
         */
        ImageView ivPwIcon = new ImageView(getActivity());
        ivPwIcon.setBackgroundResource(S.getDrawableId(getActivity(), "ic_password"));
        slBody.addView(ivPwIcon, 585, 216, 36, 36);

        etPassword = new StoveEditText(getActivity());
        etPassword.setBackgroundResource(0);
        etPassword.setCompoundDrawablePadding(10);
        etPassword.setHint(S.getStringId(getActivity(), "login_ui_input_password"));
        etPassword.setTextColor(Color.BLACK);
        etPassword.setTypeAndCallback(StoveEditText.TYPE_PASSWORD, editTextCallback);
        slBody.addView(etPassword, 637, 196, 410, 80);
        slBody.setScale_TextSize(etPassword, 32);

        View vPwBar = new View(getActivity());
        vPwBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
        slBody.addView(vPwBar, 570, 277, 450, 3);

        /**
         * Login button
         */
        btConfirm = new Button(getActivity());
        btConfirm.setText(S.getStringId(getActivity(), "login_ui_button_login"));
        btConfirm.setTextColor(Color.WHITE);
        btConfirm.setSingleLine(true);
        btConfirm.setMaxLines(1);
        btConfirm.setBackgroundColor(S.getColor(getActivity(), "C_ff4e0f"));
        // The button starts dimmed and disabled. layoutInit restores full alpha afterwards, while
        // the enabled flag stays under the edit-text callback's control.
        StoveUtils.setAlpha(btConfirm, 0.2f);
        btConfirm.setEnabled(false);
        slBody.addView(btConfirm, 570, 320, 450, 100);
        slBody.setScale_TextSize(btConfirm, 37);

        /**
         * 회원가입
         */
        tvJoin = new TextView(getActivity());
        tvJoin.setText(S.getStringId(getActivity(), "login_ui_button_join"));
        tvJoin.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tvJoin.setTextColor(S.getColor(getActivity(), "C_666666"));
        tvJoin.setIncludeFontPadding(false);
        slBody.addView(tvJoin, 550, 445, 210.5f, 70);
        slBody.setScale_TextSize(tvJoin, 32);

        View vBar = new View(getActivity());
        vBar.setBackgroundResource(S.getDrawableId(getActivity(), "btn_dot"));
        // The dot sits centered in a 29-unit gap: tvJoin ends at 550 + 210.5 = 760.5, the dot
        // spans 770.5 to 779.5, and tvFindPw starts at 789.5, leaving 10 units on each side.
        slBody.addView(vBar, 770.5f, 475.5f, 9, 9);

        /**
         * forgotpassword
         */
        tvFindPw = new TextView(getActivity());
        tvFindPw.setText(S.getStringId(getActivity(), "findpassword_ui_label_title"));
        tvFindPw.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tvFindPw.setTextColor(S.getColor(getActivity(), "C_666666"));
        tvFindPw.setIncludeFontPadding(false);
        slBody.addView(tvFindPw, 789.5f, 445, 210.5f, 70);
        slBody.setScale_TextSize(tvFindPw, 32);

        rlBackground.addView(slBody);
        return rlBackground;
    }

    /**
     * Same controls as the landscape builder, stacked vertically in a 500 x 650 design space. It
     * also sets input types, padding and IME options on both inputs explicitly.
     */
    private RelativeLayout drawPortraitLayout() {
        RelativeLayout rlBackground = new RelativeLayout(getActivity());
        setLayoutSize(rlBackground, false);
        rlBackground.setBackgroundResource(S.getDrawableId(getActivity(), "popup_box"));

        ScalableLayout slBody = new ScalableLayout(getActivity(), 500, 650);

        // Back button
        btBack = new Button(getActivity());
        btBack.setBackgroundResource(S.getDrawableId(getActivity(), "btn_back"));
        slBody.addView(btBack, 25, 25, 50, 50);

        // Stove login image
        ImageView ivLogo = new ImageView(getActivity());
        ivLogo.setBackgroundResource(S.getDrawableId(getActivity(), "stove_login"));
        slBody.addView(ivLogo, 140, 55, 220, 55);

        // main label
        TextView tvTitle = new TextView(getActivity());
        tvTitle.setText(S.getStringId(getActivity(), "login_ui_label_main"));
        tvTitle.setTextColor(S.getColor(getActivity(), "C_ff5000"));
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setIncludeFontPadding(false);
        slBody.addView(tvTitle, 0, 140, 500, 100);
        slBody.setScale_TextSize(tvTitle, 39);

        /**
         * Id
         */
        ImageView ivIdIcon = new ImageView(getActivity());
        ivIdIcon.setBackgroundResource(S.getDrawableId(getActivity(), "ic_username"));
        slBody.addView(ivIdIcon, 60, 277, 36, 36);

        etId = new StoveEditText(getActivity());
        etId.setBackgroundResource(0);
        etId.setCompoundDrawablePadding(10);
        etId.setHint(S.getStringId(getActivity(), "login_ui_input_email"));
        etId.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Requests an email-style keyboard for the id field.
        etId.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        etId.setTextColor(Color.BLACK);
        etId.setPadding(30, 0, 0, 0);
        etId.setTypeAndCallback(StoveEditText.TYPE_EMAIL, editTextCallback);
        slBody.addView(etId, 100, 255, 325, 75);
        slBody.setScale_TextSize(etId, 25);

        View vIdBar = new View(getActivity());
        vIdBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
        slBody.addView(vIdBar, 60, 330, 375, 2);

        /**
         * Password
         */
        ImageView ivPwIcon = new ImageView(getActivity());
        ivPwIcon.setBackgroundResource(S.getDrawableId(getActivity(), "ic_password"));
        slBody.addView(ivPwIcon, 60, 370, 36, 36);

        etPassword = new StoveEditText(getActivity());
        etPassword.setBackgroundResource(0);
        etPassword.setCompoundDrawablePadding(10);
        etPassword.setHint(S.getStringId(getActivity(), "login_ui_input_password"));
        etPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Suggestions are turned off, and the transformation method on the next line masks the
        // typed characters.
        etPassword.setInputType(EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        etPassword.setTransformationMethod(new PasswordTransformationMethod());
        etPassword.setTextColor(Color.BLACK);
        etPassword.setPadding(30, 0, 0, 0);
        etPassword.setTypeAndCallback(StoveEditText.TYPE_PASSWORD, editTextCallback);
        // Passes a private IME hint string that asks for English as the starting input mode.
        etPassword.setPrivateImeOptions("defaultInputmode=english;");
        slBody.addView(etPassword, 100, 348, 325, 75);
        slBody.setScale_TextSize(etPassword, 25);

        View vPwBar = new View(getActivity());
        vPwBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
        slBody.addView(vPwBar, 60, 420, 375, 2);

        /**
         * Login button
         */
        btConfirm = new Button(getActivity());
        btConfirm.setText(S.getStringId(getActivity(), "login_ui_button_login"));
        btConfirm.setTextColor(Color.WHITE);
        btConfirm.setBackgroundColor(S.getColor(getActivity(), "C_ff4e0f"));
        StoveUtils.setAlpha(btConfirm, 0.2f);
        btConfirm.setEnabled(false);
        slBody.addView(btConfirm, 60, 460, 375, 80);
        slBody.setScale_TextSize(btConfirm, 29);

        /**
         * 회원가입
         */
        tvJoin = new TextView(getActivity());
        tvJoin.setText(S.getStringId(getActivity(), "login_ui_button_join"));
        tvJoin.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tvJoin.setTextColor(S.getColor(getActivity(), "C_666666"));
        tvJoin.setIncludeFontPadding(false);
        slBody.addView(tvJoin, 0, 560, 215.5f, 70);
        slBody.setScale_TextSize(tvJoin, 25);

        View vBar = new View(getActivity());
        vBar.setBackgroundResource(S.getDrawableId(getActivity(), "btn_dot"));
        // Same spacing rule as in landscape: tvJoin ends at 215.5, the dot spans 225.5 to 234.5,
        // and tvFindPw starts at 244.5.
        slBody.addView(vBar, 225.5f, 590, 9, 9);

        /**
         * forgotpassword
         */
        tvFindPw = new TextView(getActivity());
        tvFindPw.setText(S.getStringId(getActivity(), "findpassword_ui_label_title"));
        tvFindPw.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tvFindPw.setTextColor(S.getColor(getActivity(), "C_666666"));
        tvFindPw.setIncludeFontPadding(false);
        slBody.addView(tvFindPw, 244.5f, 560, 235.5f, 70);
        slBody.setScale_TextSize(tvFindPw, 25);

        rlBackground.addView(slBody);
        return rlBackground;
    }

    /**
     * Must run the builder before the listener and prefill steps, since those use the fields the
     * builder just assigned. It is called on every build, including after a configuration change.
     */
    private void layoutInit(FrameLayout v) {
        // Making the root clickable lets taps on empty space reach this listener, which hides the
        // soft keyboard.
        v.setClickable(true);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoveUtils.hideKeyboard(getActivity(), v);
            }
        });

        // isNowLandscape is inherited and chooses between the two builders.
        if(isNowLandscape()) v.addView(drawLandscapeLayout());
        else v.addView(drawPortraitLayout());

        tvJoin.setOnClickListener(clickListener);
        btConfirm.setOnClickListener(clickListener);
        btBack.setOnClickListener(clickListener);
        tvFindPw.setOnClickListener(clickListener);

        // Each preset value is applied only when StoveUtils.isNull reports it as not null;
        // otherwise the input keeps its hint.
        if (!StoveUtils.isNull(mId)) { etId.setText(mId); }
        if (!StoveUtils.isNull(mPassword)) { etPassword.setText(mPassword); }

        // Restores the full alpha that the builders lowered to 0.2.
        StoveUtils.setAlpha(btConfirm, 1.0f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity().getIntent() != null) {
            requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
            StoveLogger.i(TAG, requestId);
        }
        FrameLayout fl = new FrameLayout(getActivity());
        layoutInit(fl);
        return fl;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        populateViewForOrientation((FrameLayout)getView());
    }

    /**
     * Clearing first keeps the old and new trees from stacking. Text typed before rotation is not
     * carried over; the new inputs start from mId and mPassword, as on first creation.
     */
    private void populateViewForOrientation(FrameLayout viewGroup) {
        viewGroup.removeAllViewsInLayout();
        layoutInit(viewGroup);
    }

    @Override
    public void onDestroy() {
        StoveUtils.hideKeyboard(getActivity(), etId);
        StoveProgress.destroyProgressBar();
        super.onDestroy();
    }
}
