/*
 * Builds the account screen by hand on a scalable grid and handles its actions. onCreateView reads
 * the arguments and wraps the layout in a clickable frame that hides the keyboard. drawLayout
 * places the views and picks the certification text from the two flags. One click listener routes
 * the back, close, send-email and reset-password taps. Sending the mail posts a Volley request
 * tagged with TAG, and the password check runs through the loader before the reset screen is
 * pushed. Both calls show a progress bar that each of their callbacks removes, and onDestroy
 * cancels any request still tagged with TAG.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.CheckPasswordLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Account management from the settings for an email account: the address and whether it is
 * certified (with a button that mails the certification link), and the password change, which
 * checks the current password before ResetPasswordFragment is pushed.
 * Arguments: is_activated, email, expires_in (ms the mailed link stays valid), valid_date (a
 * mailed link is still valid).
 */
public class AccountFragment extends StoveCoreFragment {

    /**
     * Used for log lines and as the Volley request tag that onDestroy cancels by.
     */
    private final String TAG = "AccountFragment";

    /**
     * Set in onAttach and cleared in onDestroy, so it is only usable between the two.
     */
    private Context mContext;

    private boolean isActivated;
    private String mEmail;
    /**
     * Defaults to 0 when the argument is missing, which would show the current time as the expiry.
     */
    private long mExpiresIn;
    private boolean isValidDate;

    private View vBack, vClose;
    private Button btSendEmail;
    private StoveEditText etPassword;
    private Button btResetPassword;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the email is null and both flags are false, so the screen shows
        // uncertified with a send button.
        if (getArguments() != null) {
            isActivated = getArguments().getBoolean("is_activated");
            mEmail = getArguments().getString("email");
            mExpiresIn = getArguments().getLong("expires_in");
            isValidDate = getArguments().getBoolean("valid_date");
        }

        FrameLayout fl = new FrameLayout(mContext);
        // The clickable frame catches taps that land outside the fields and hides the keyboard.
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
     * The settings' 660 x 660 grid: header y 0 to 80, rule at 80, then the email block and the
     * password block.
     */
    private RelativeLayout drawLayout() {
        RelativeLayout rlBackground = new RelativeLayout(mContext);
        setHomeLayoutSize(rlBackground);
        rlBackground.setBackgroundColor(Color.WHITE);

        // All positions and sizes below are in these 660-unit grid coordinates, scaled to the real
        // layout size.
        ScalableLayout slBody = new ScalableLayout(mContext, 660, 660);

        ImageView ivBack = new ImageView(mContext);
        ivBack.setBackgroundResource(S.getDrawableId(mContext, "navi_back_def"));
        slBody.addView(ivBack, 25, 22, 30, 30);

        vBack = new View(mContext);
        vBack.setClickable(true);
        // An invisible hit area much larger than the 30-unit icon at 25,22 makes the back button
        // easy to tap.
        slBody.addView(vBack, 0, 0, 110, 75);
        vBack.setOnClickListener(onClickListener);

        ImageView ivClose = new ImageView(mContext);
        ivClose.setBackgroundResource(S.getDrawableId(mContext, "navi_close_def"));
        slBody.addView(ivClose, 605, 22, 30, 30);

        vClose = new View(mContext);
        vClose.setClickable(true);
        // The close hit area spans x 550 to 660 and covers the icon drawn at 605.
        slBody.addView(vClose, 550, 0, 110, 75);
        vClose.setOnClickListener(onClickListener);

        TextView tvTitle = new TextView(mContext);
        tvTitle.setText(S.getStringId(mContext, "setting_ui_button_account"));
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
        tvTitle.setGravity(Gravity.CENTER);
        slBody.addView(tvTitle, 100, 0, 460, 75);
        // Text sizes are given in grid units too, so they scale with the layout.
        slBody.setScale_TextSize(tvTitle, 32);

        View vLine = new View(mContext);
        vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
        slBody.addView(vLine, 0, 80, 660, 2);

        // Email and its certification state
        TextView tvEmail = new TextView(mContext);
        tvEmail.setText(mEmail);
        tvEmail.setSingleLine(true);
        tvEmail.setEllipsize(TextUtils.TruncateAt.END);
        tvEmail.setTextColor(S.getColor(mContext, "C_333333"));
        tvEmail.setGravity(Gravity.CENTER_VERTICAL);
        slBody.addView(tvEmail, 50, 100, 560, 70);
        slBody.setScale_TextSize(tvEmail, 27);

        TextView tvState = new TextView(mContext);
        // Certified wins over a pending link. A mailed link that is still valid wins over plain
        // uncertified.
        if (isActivated) {
            tvState.setText(S.getStringId(mContext, "account_ui_label_certified"));
        } else if (isValidDate) {
            // The link already mailed is still valid: when it expires is shown.
            String expires = DateFormat.getDateTimeInstance().format(new Date(System.currentTimeMillis() + mExpiresIn));
            // The expiry is shown as now plus mExpiresIn. For example, 86400000 ms shows a time
            // one day ahead, formatted for the device locale.
            tvState.setText(S.getString(mContext, "account_ui_label_certify_sent", expires));
        } else {
            tvState.setText(S.getStringId(mContext, "account_ui_label_uncertified"));
        }
        tvState.setTextColor(S.getColor(mContext, "C_888888"));
        tvState.setGravity(Gravity.CENTER_VERTICAL);
        slBody.addView(tvState, 50, 170, 560, 90);
        slBody.setScale_TextSize(tvState, 22);

        // The send button exists only for uncertified accounts. Otherwise btSendEmail stays null
        // and the click listener never matches it.
        if (!isActivated) {
            btSendEmail = new Button(mContext);
            btSendEmail.setText(S.getStringId(mContext, "account_ui_button_sendemail"));
            btSendEmail.setTextColor(Color.WHITE);
            btSendEmail.setBackgroundResource(S.getDrawableId(mContext, "selector_common_button"));
            btSendEmail.setOnClickListener(onClickListener);
            slBody.addView(btSendEmail, 50, 270, 560, 80);
            slBody.setScale_TextSize(btSendEmail, 25);
        }

        View vMidLine = new View(mContext);
        vMidLine.setBackgroundColor(Color.parseColor("#e8e8e8"));
        // A divider at y 380 separates the email block from the password block.
        slBody.addView(vMidLine, 0, 380, 660, 2);

        // Password check, then reset
        ImageView ivPwIcon = new ImageView(mContext);
        ivPwIcon.setBackgroundResource(S.getDrawableId(mContext, "ic_password"));
        slBody.addView(ivPwIcon, 50, 427, 36, 36);

        etPassword = new StoveEditText(mContext);
        etPassword.setBackgroundResource(0);
        etPassword.setHint(S.getStringId(mContext, "login_ui_input_password"));
        etPassword.setTextColor(Color.BLACK);
        // Runs when the field's check result changes, and enables the reset button only while the
        // password passes.
        etPassword.setTypeAndCallback(StoveEditText.TYPE_PASSWORD, new StoveEditText.StoveEditTextCallback() {
            @Override
            public void onChecked() {
                btResetPassword.setEnabled(etPassword.isChecked());
                StoveUtils.setAlpha(btResetPassword, etPassword.isChecked() ? 1.0f : 0.2f);
            }
        });
        slBody.addView(etPassword, 100, 405, 510, 80);
        slBody.setScale_TextSize(etPassword, 27);

        View vPwBar = new View(mContext);
        vPwBar.setBackgroundResource(S.getDrawableId(mContext, "input_line"));
        slBody.addView(vPwBar, 50, 485, 560, 2);

        btResetPassword = new Button(mContext);
        btResetPassword.setText(S.getStringId(mContext, "login_ui_button_resetpassword"));
        btResetPassword.setTextColor(Color.WHITE);
        btResetPassword.setBackgroundColor(S.getColor(mContext, "C_ff4e0f"));
        // Starts disabled at 0.2 alpha until the password field first passes its check.
        StoveUtils.setAlpha(btResetPassword, 0.2f);
        btResetPassword.setEnabled(false);
        btResetPassword.setOnClickListener(onClickListener);
        slBody.addView(btResetPassword, 50, 530, 560, 90);
        slBody.setScale_TextSize(btResetPassword, 29);

        rlBackground.addView(slBody);
        return rlBackground;
    }

    /**
     * Routes a tap by comparing the view with the ones drawLayout created; the reset button can
     * only be tapped once enabled.
     */
    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == vClose) {
                finish();
            } else if (v == vBack) {
                // Back defers to the activity's back handling rather than popping this fragment
                // itself.
                getActivity().onBackPressed();
            } else if (v == btSendEmail) {
                requestVerifyEmail();
            } else if (v == btResetPassword) {
                StoveUtils.hideKeyboard(getActivity(), etPassword);
                // The keyboard is hidden first so the progress bar and any alert are not covered
                // by it.
                checkPassword(etPassword.getText().toString());
            }
        }
    };

    /**
     * Mails the certification link to the member's address.
     */
    private void requestVerifyEmail() {
        // The member number is formatted into the URL template.
        String url = String.format(StoveURL.STOVE_SERVER_API_AUTH_VERIFY_EMAIL, Stove.getMemberNo());
        JsonObjectRequest request = StoveUtils.newStoveRequest(mContext, Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The progress bar is removed before the activity check, so it goes away even if
                // the fragment was detached.
                StoveProgress.destroyProgressBar();
                if (getActivity() == null) {
                    return;
                }
                // Return code 0 confirms with the address the mail went to; any other code shows
                // the server's message.
                if (response.optInt("return_code") == 0) {
                    StoveUtils.showAlert(getActivity(), "", S.getString(getActivity(), "account_alert_notice_sentemail", mEmail));
                } else {
                    StoveUtils.showAlert(getActivity(), "", response.optString("return_message"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StoveProgress.destroyProgressBar();
                StoveLogger.e(TAG, "Verify Email Error", error);
                if (getActivity() != null) {
                    StoveUtils.showAlert(getActivity(), "", S.getString(getActivity(), "common_ui_label_networkcontents"));
                }
            }
        });

        // A null request sends nothing and shows no progress bar.
        if (request != null) {
            StoveProgress.createProgressBar(getActivity(), false);
            // The tag lets onDestroy cancel this request if it is still pending.
            request.setTag(TAG);
            RequestManager.getInstance(mContext).addToRequestQueue(request);
        }
    }

    /**
     * A correct current password opens ResetPasswordFragment, which gets it for the change.
     */
    private void checkPassword(final String password) {
        // Shown before the load starts; both of the loader's callbacks remove it.
        StoveProgress.createProgressBar(getActivity(), false);
        LoadManager.startLoad(new CheckPasswordLoader(mContext, password, new LoadTask.OnLoadListener<BaseResult>() {
            @Override
            public void onLoadSuccess(BaseResult result) {
                StoveProgress.destroyProgressBar();
                if (getActivity() == null) {
                    return;
                }

                // A null result counts as a failure and shows a generic network message.
                if (result != null && result.getReturn_code() == 0) {
                    ResetPasswordFragment frg = new ResetPasswordFragment();
                    Bundle bdl = new Bundle();
                    // The checked password is passed on so the reset screen can use it as the
                    // current password for the change.
                    bdl.putString("password", password);
                    frg.setArguments(bdl);
                    // StoveActivity.onBackPressed finds it by this tag under this back-stack name.
                    getFragmentManager().beginTransaction()
                            .replace(S.getIdsId(getActivity(), "palmple_container"), frg, ResetPasswordFragment.class.getName())
                            .addToBackStack(AccountFragment.class.getName()).commit();
                } else {
                    StoveUtils.showAlert(getActivity(), "", result != null ? result.getReturn_message() : "Network Error");
                }
            }

            @Override
            public void onLoadFail(int code, String message) {
                // A failed load shows the loader's own message, but only while the fragment is
                // attached.
                StoveProgress.destroyProgressBar();
                if (getActivity() != null) {
                    StoveUtils.showAlert(getActivity(), "", message);
                }
            }
        }));
    }

    @Override
    public void onDestroy() {
        StoveUtils.hideKeyboard(getActivity(), etPassword);
        // Cancels pending Volley requests tagged TAG, so their callbacks do not run after the
        // screen is gone.
        RequestManager.getInstance(mContext).getRequestQueue().cancelAll(TAG);
        mContext = null;
        super.onDestroy();
    }
}
