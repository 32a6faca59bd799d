/*
 * Shows a single email form that asks the server to send a password reset mail. Each time the
 * field re-checks itself, editTextCallback enables the confirm button or disables it. A confirm
 * tap hides the keyboard and calls findPassword, which hands the address to the inherited
 * requestFindPassword along with a listener. That listener removes the progress bar and then shows
 * either a sent dialog that returns to the previous screen or an alert with the server's message.
 * Every view and dialog uses getActivity() directly, so the callbacks check it for null before
 * touching the UI.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

/**
 * Asks the server to mail a password reset link to an email address. Pushed on the back stack by
 * the login screens, so back returns to them. The argument is_visible_email (default true) shows
 * the Stove email-login logo, which the account-load screens leave out.
 */
public class FindPasswordFragment extends StoveCoreFragment {

    private final String TAG = "FindPasswordFragment";

    /**
     * Stays true when no arguments are given.
     */
    private boolean isVisibleEmail = true;

    /**
     * vBack is an invisible tap area, 110 x 75, laid over the 30 x 30 back icon so the icon is
     * easier to hit.
     */
    private View vBack;
    private StoveEditText etEmail;
    private Button btConfirm;

    /**
     * StoveEditText calls this after it checks the address. The button's enabled state and its
     * alpha are updated together: 1.0 when enabled, 0.2 when disabled.
     */
    private StoveEditText.StoveEditTextCallback editTextCallback = new StoveEditText.StoveEditTextCallback() {
        @Override
        public void onChecked() {
            btConfirm.setEnabled(etEmail.isChecked());
            StoveUtils.setAlpha(btConfirm, etEmail.isChecked() ? 1.0f : 0.2f);
        }
    };

    private StoveSingleClickListener clickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Back goes through the activity so that the back stack pops to the login screen that
            // pushed this one.
            if (v == vBack) {
                getActivity().onBackPressed();
            } else if (v == btConfirm) {
                StoveUtils.hideKeyboard(getActivity(), etEmail);
                findPassword(etEmail.getText().toString());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            isVisibleEmail = getArguments().getBoolean("is_visible_email", true);
        }

        // A clickable root takes taps that land outside the fields, hides the keyboard, and stops
        // the taps from reaching views underneath.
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
     * 660 x 660 grid: header y 0 to 80, rule at 80, then the form.
     */
    private RelativeLayout drawLayout() {
        RelativeLayout rlBackground = new RelativeLayout(getActivity());
        setHomeLayoutSize(rlBackground);
        rlBackground.setBackgroundColor(Color.WHITE);

        ScalableLayout slBody = new ScalableLayout(getActivity(), 660, 660);

        ImageView ivBack = new ImageView(getActivity());
        ivBack.setBackgroundResource(S.getDrawableId(getActivity(), "navi_back_def"));
        slBody.addView(ivBack, 25, 22, 30, 30);

        vBack = new View(getActivity());
        vBack.setClickable(true);
        // Added after the icon so that it sits on top and receives the taps.
        slBody.addView(vBack, 0, 0, 110, 75);
        vBack.setOnClickListener(clickListener);

        TextView tvTitle = new TextView(getActivity());
        tvTitle.setText(S.getStringId(getActivity(), "findpassword_ui_label_title"));
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
        tvTitle.setGravity(Gravity.CENTER);
        slBody.addView(tvTitle, 100, 0, 460, 75);
        slBody.setScale_TextSize(tvTitle, 32);

        View vLine = new View(getActivity());
        vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
        slBody.addView(vLine, 0, 80, 660, 2);

        if (isVisibleEmail) {
            ImageView ivLogo = new ImageView(getActivity());
            ivLogo.setBackgroundResource(S.getDrawableId(getActivity(), "stove_login"));
            slBody.addView(ivLogo, 220, 120, 220, 55);
        }

        TextView tvMsg = new TextView(getActivity());
        tvMsg.setText(S.getStringId(getActivity(), "findpassword_ui_label_main"));
        tvMsg.setTextColor(S.getColor(getActivity(), "C_666666"));
        tvMsg.setGravity(Gravity.CENTER);
        slBody.addView(tvMsg, 60, 200, 540, 120);
        slBody.setScale_TextSize(tvMsg, 24);

        ImageView ivIdIcon = new ImageView(getActivity());
        ivIdIcon.setBackgroundResource(S.getDrawableId(getActivity(), "ic_username"));
        slBody.addView(ivIdIcon, 80, 367, 36, 36);

        etEmail = new StoveEditText(getActivity());
        etEmail.setBackgroundResource(0);
        etEmail.setHint(S.getStringId(getActivity(), "login_ui_input_email"));
        // IME_FLAG_NO_EXTRACT_UI stops the full-screen landscape editor from covering the popup.
        etEmail.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etEmail.setTextColor(Color.BLACK);
        etEmail.setGravity(Gravity.CENTER_VERTICAL);
        // TYPE_EMAIL sets the rule this field is checked against; editTextCallback hears each
        // result.
        etEmail.setTypeAndCallback(StoveEditText.TYPE_EMAIL, editTextCallback);
        slBody.addView(etEmail, 130, 345, 450, 80);
        slBody.setScale_TextSize(etEmail, 27);

        View vIdBar = new View(getActivity());
        vIdBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
        slBody.addView(vIdBar, 80, 425, 500, 2);

        btConfirm = new Button(getActivity());
        btConfirm.setText(S.getStringId(getActivity(), "register_ui_button_confirm"));
        btConfirm.setTextColor(Color.WHITE);
        btConfirm.setBackgroundColor(S.getColor(getActivity(), "C_ff4e0f"));
        // Enabled by editTextCallback once the address passes its check.
        StoveUtils.setAlpha(btConfirm, 0.2f);
        btConfirm.setEnabled(false);
        btConfirm.setOnClickListener(clickListener);
        slBody.addView(btConfirm, 80, 480, 500, 90);
        slBody.setScale_TextSize(btConfirm, 29);

        rlBackground.addView(slBody);
        return rlBackground;
    }

    private void findPassword(final String email) {
        // requestFindPassword leaves the progress bar to this listener.
        requestFindPassword(getActivity(), email, new LoadTask.OnLoadListener<BaseResult>() {
            @Override
            public void onLoadSuccess(BaseResult result) {
                // The progress bar is removed before the activity check, so it does not linger
                // after the fragment detaches.
                StoveProgress.destroyProgressBar();
                if (getActivity() == null) {
                    return;
                }

                // Only return code 0 counts as sent. A null result shows "Network Error", and any
                // other code shows the server's return message.
                if (result != null && result.getReturn_code() == 0) {
                    // Sent: back to the login screen once confirmed.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(S.getString(getActivity(), "findpassword_alert_notice_sent", email));
                    // Not cancelable, so the confirm button is the only way to dismiss it.
                    builder.setCancelable(false);
                    builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The activity is checked again because the user may confirm after the
                            // fragment has detached.
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                        }
                    });
                    builder.show();
                } else {
                    StoveUtils.showAlert(getActivity(), "", result != null ? result.getReturn_message() : "Network Error");
                }
            }

            @Override
            public void onLoadFail(int resultCode, String resultMessage) {
                // A load failure also removes the progress bar first, then shows the failure
                // message if still attached.
                StoveProgress.destroyProgressBar();
                if (getActivity() != null) {
                    StoveUtils.showAlert(getActivity(), "", resultMessage);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Hides the keyboard that may still be open for etEmail before the fragment goes.
        StoveUtils.hideKeyboard(getActivity(), etEmail);
        super.onDestroy();
    }
}
