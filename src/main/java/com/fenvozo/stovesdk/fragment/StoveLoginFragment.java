package com.fenvozo.stovesdk.fragment;

import android.graphics.Color;
import android.os.Bundle;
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
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

/**
 * Stove account login of launch UI 17, shown after StoveActivity has logged the session out. The
 * email login goes through requestLogin like LoginFragment, with join and find password on the back
 * stack. Closing leaves the game logged out; StoveActivity reports the closed UI.
 */
public class StoveLoginFragment extends StoveCoreFragment {

    private final String TAG = "StoveLoginFragment";

    private String requestId;

    private View vClose;
    private StoveEditText etId;
    private StoveEditText etPassword;
    private Button btConfirm;
    private TextView tvJoin;
    private TextView tvFindPw;

    private StoveEditText.StoveEditTextCallback editTextCallback = new StoveEditText.StoveEditTextCallback() {
        @Override
        public void onChecked() {
            boolean checked = etId.isChecked() && etPassword.isChecked();
            btConfirm.setEnabled(checked);
            StoveUtils.setAlpha(btConfirm, checked ? 1.0f : 0.2f);
        }
    };

    private StoveSingleClickListener clickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == btConfirm) {
                StoveUtils.hideKeyboard(getActivity(), etPassword);
                requestLogin(getActivity(), requestId, 1, etId.getText().toString(), etPassword.getText().toString(), null);
            } else if (v == tvJoin) {
                replaceFragment(S.getIdsId(getActivity(), "palmple_container"), new JoinFragment(), StoveLoginFragment.class.getName());
            } else if (v == tvFindPw) {
                replaceFragment(S.getIdsId(getActivity(), "palmple_container"), new FindPasswordFragment(), StoveLoginFragment.class.getName());
            } else if (v == vClose) {
                finish();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity().getIntent() != null) {
            requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
        }

        FrameLayout fl = new FrameLayout(getActivity());
        fl.setClickable(true);
        fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoveUtils.hideKeyboard(getActivity(), v);
            }
        });
        fl.addView(drawLayout());
        return fl;
    }

    /**
     * 660 x 660 grid: close, logo and label, the two fields, the login button, and the join and
     * find-password links on either side of a dot at y 590.
     */
    private RelativeLayout drawLayout() {
        RelativeLayout rlBackground = new RelativeLayout(getActivity());
        setHomeLayoutSize(rlBackground);
        rlBackground.setBackgroundResource(S.getDrawableId(getActivity(), "popup_box"));

        ScalableLayout slBody = new ScalableLayout(getActivity(), 660, 660);

        ImageView ivClose = new ImageView(getActivity());
        ivClose.setBackgroundResource(S.getDrawableId(getActivity(), "navi_close_def"));
        slBody.addView(ivClose, 605, 22, 30, 30);

        vClose = new View(getActivity());
        vClose.setClickable(true);
        slBody.addView(vClose, 550, 0, 110, 75);
        vClose.setOnClickListener(clickListener);

        ImageView ivLogo = new ImageView(getActivity());
        ivLogo.setBackgroundResource(S.getDrawableId(getActivity(), "stove_login"));
        slBody.addView(ivLogo, 220, 40, 220, 55);

        TextView tvTitle = new TextView(getActivity());
        tvTitle.setText(S.getStringId(getActivity(), "login_ui_label_main"));
        tvTitle.setTextColor(S.getColor(getActivity(), "C_ff5000"));
        tvTitle.setGravity(Gravity.CENTER);
        slBody.addView(tvTitle, 30, 110, 600, 90);
        slBody.setScale_TextSize(tvTitle, 36);

        ImageView ivIdIcon = new ImageView(getActivity());
        ivIdIcon.setBackgroundResource(S.getDrawableId(getActivity(), "ic_username"));
        slBody.addView(ivIdIcon, 80, 242, 36, 36);

        etId = new StoveEditText(getActivity());
        etId.setBackgroundResource(0);
        etId.setHint(S.getStringId(getActivity(), "login_ui_input_email"));
        etId.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etId.setTextColor(Color.BLACK);
        etId.setTypeAndCallback(StoveEditText.TYPE_EMAIL, editTextCallback);
        slBody.addView(etId, 130, 220, 450, 80);
        slBody.setScale_TextSize(etId, 27);

        View vIdBar = new View(getActivity());
        vIdBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
        slBody.addView(vIdBar, 80, 300, 500, 2);

        ImageView ivPwIcon = new ImageView(getActivity());
        ivPwIcon.setBackgroundResource(S.getDrawableId(getActivity(), "ic_password"));
        slBody.addView(ivPwIcon, 80, 342, 36, 36);

        etPassword = new StoveEditText(getActivity());
        etPassword.setBackgroundResource(0);
        etPassword.setHint(S.getStringId(getActivity(), "login_ui_input_password"));
        etPassword.setTextColor(Color.BLACK);
        etPassword.setTypeAndCallback(StoveEditText.TYPE_PASSWORD, editTextCallback);
        slBody.addView(etPassword, 130, 320, 450, 80);
        slBody.setScale_TextSize(etPassword, 27);

        View vPwBar = new View(getActivity());
        vPwBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
        slBody.addView(vPwBar, 80, 400, 500, 2);

        btConfirm = new Button(getActivity());
        btConfirm.setText(S.getStringId(getActivity(), "login_ui_button_login"));
        btConfirm.setTextColor(Color.WHITE);
        btConfirm.setBackgroundColor(S.getColor(getActivity(), "C_ff4e0f"));
        StoveUtils.setAlpha(btConfirm, 0.2f);
        btConfirm.setEnabled(false);
        btConfirm.setOnClickListener(clickListener);
        slBody.addView(btConfirm, 80, 440, 500, 90);
        slBody.setScale_TextSize(btConfirm, 29);

        tvJoin = new TextView(getActivity());
        tvJoin.setText(S.getStringId(getActivity(), "login_ui_button_join"));
        tvJoin.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tvJoin.setTextColor(S.getColor(getActivity(), "C_666666"));
        tvJoin.setOnClickListener(clickListener);
        slBody.addView(tvJoin, 30, 555, 285.5f, 70);
        slBody.setScale_TextSize(tvJoin, 25);

        View vDot = new View(getActivity());
        vDot.setBackgroundResource(S.getDrawableId(getActivity(), "btn_dot"));
        slBody.addView(vDot, 325.5f, 585.5f, 9, 9);

        tvFindPw = new TextView(getActivity());
        tvFindPw.setText(S.getStringId(getActivity(), "findpassword_ui_label_title"));
        tvFindPw.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tvFindPw.setTextColor(S.getColor(getActivity(), "C_666666"));
        tvFindPw.setOnClickListener(clickListener);
        slBody.addView(tvFindPw, 344.5f, 555, 285.5f, 70);
        slBody.setScale_TextSize(tvFindPw, 25);

        rlBackground.addView(slBody);
        return rlBackground;
    }

    @Override
    public void onDestroy() {
        StoveUtils.hideKeyboard(getActivity(), etId);
        super.onDestroy();
    }
}
