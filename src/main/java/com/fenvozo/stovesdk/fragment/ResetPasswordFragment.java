/*
 * Changes the signed-in member's password from inside the settings flow. The screen has two
 * states, chosen by isConfirmView. drawLayout renders either the pair of password fields or a
 * completion message, and layoutInit swaps the root's content whenever the state changes. A
 * confirm tap on the form sends a Volley PUT with the member number, the current password from the
 * arguments and the new password. On return code 0 the confirm view is drawn. isBack and
 * isConfirmView are public so that the host can route the back key. Requests carry TAG so
 * onDestroy can cancel any still pending.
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
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets a new password for the member. AccountFragment pushes it after checking the current
 * password (argument password). Once the server accepts, the confirm view replaces the form; back
 * or its button then leaves for the first settings screen instead of returning to the form.
 */
public class ResetPasswordFragment extends StoveCoreFragment {

    private final String TAG = "ResetPasswordFragment";

    /**
     * Set in onAttach and cleared in onDestroy, after the pending requests have been cancelled.
     */
    private Context mContext;
    /**
     * The current password from the "password" argument, sent as "password" next to the new one;
     * null without arguments.
     */
    private String mPassword;

    /**
     * Becomes true only after the server accepts the change and is never reset, so the form is not
     * drawn again.
     */
    private boolean isConfirmView = false;
    /**
     * Set only by onBackPressed.
     */
    private boolean isBack = false;

    private View vBack, vClose;
    private StoveEditText etNewPw;
    private StoveEditText etConfirmPw;
    private Button btConfirm;

    /**
     * True once this screen has started leaving, so a second back press goes to the activity.
     */
    public boolean isBack() {
        return isBack;
    }

    public boolean isConfirmView() {
        return isConfirmView;
    }

    /**
     * Leaves the confirm view: back to the first settings screen, or closes when nothing is under
     * this screen.
     */
    public void onBackPressed() {
        isBack = true;
        // The activity's support fragment manager is used, so the activity must be a
        // FragmentActivity. goToFirstMenu is inherited from StoveCoreFragment.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            goToFirstMenu();
        } else {
            finish();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            mPassword = getArguments().getString("password");
        }

        FrameLayout fl = new FrameLayout(mContext);
        fl.setClickable(true);
        fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoveUtils.hideKeyboard(getActivity(), v);
            }
        });
        layoutInit(fl);
        return fl;
    }

    private void layoutInit(FrameLayout v) {
        // Clears the old content so that a rebuild replaces the form instead of stacking over it.
        // Called from onCreateView and again after the server accepts.
        v.removeAllViews();
        v.addView(drawLayout());
    }

    /**
     * The settings' 660 x 660 grid: header y 0 to 80, rule at 80, then the form or the confirm
     * message.
     */
    private RelativeLayout drawLayout() {
        RelativeLayout rlBackground = new RelativeLayout(mContext);
        setHomeLayoutSize(rlBackground);
        rlBackground.setBackgroundColor(Color.WHITE);

        ScalableLayout slBody = new ScalableLayout(mContext, 660, 660);

        // The back arrow appears only on the form. The confirm view is left by close, by confirm,
        // or by the back key.
        if (!isConfirmView) {
            ImageView ivBack = new ImageView(mContext);
            ivBack.setBackgroundResource(S.getDrawableId(mContext, "navi_back_def"));
            slBody.addView(ivBack, 25, 22, 30, 30);

            vBack = new View(mContext);
            vBack.setClickable(true);
            slBody.addView(vBack, 0, 0, 110, 75);
            vBack.setOnClickListener(onClickListener);
        }

        ImageView ivClose = new ImageView(mContext);
        ivClose.setBackgroundResource(S.getDrawableId(mContext, "navi_close_def"));
        slBody.addView(ivClose, 605, 22, 30, 30);

        vClose = new View(mContext);
        vClose.setClickable(true);
        slBody.addView(vClose, 550, 0, 110, 75);
        vClose.setOnClickListener(onClickListener);

        TextView tvTitle = new TextView(mContext);
        tvTitle.setText(S.getStringId(mContext, "login_ui_button_resetpassword"));
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
        tvTitle.setGravity(Gravity.CENTER);
        slBody.addView(tvTitle, 100, 0, 460, 75);
        slBody.setScale_TextSize(tvTitle, 32);

        View vLine = new View(mContext);
        vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
        slBody.addView(vLine, 0, 80, 660, 2);

        // The same button serves both states: on the form it submits, and in the confirm view it
        // stays enabled at full alpha and leaves as onBackPressed does.
        btConfirm = new Button(mContext);
        btConfirm.setText(S.getStringId(mContext, "register_ui_button_confirm"));
        btConfirm.setTextColor(Color.WHITE);
        btConfirm.setBackgroundColor(S.getColor(mContext, "C_ff4e0f"));
        btConfirm.setOnClickListener(onClickListener);
        slBody.addView(btConfirm, 50, 530, 560, 90);
        slBody.setScale_TextSize(btConfirm, 29);

        if (isConfirmView) {
            TextView tvMsg = new TextView(mContext);
            tvMsg.setText(S.getStringId(mContext, "resetpassword_ui_label_complete"));
            tvMsg.setTextColor(S.getColor(mContext, "C_333333"));
            tvMsg.setGravity(Gravity.CENTER);
            slBody.addView(tvMsg, 50, 200, 560, 200);
            slBody.setScale_TextSize(tvMsg, 29);
        } else {
            // Both fields exist before they are paired, so each compares against the other.
            etNewPw = new StoveEditText(mContext);
            etConfirmPw = new StoveEditText(mContext);
            // The new field is checked as a safe password, and the confirm field is checked for a
            // match against the new one.
            etNewPw.setCallbackAndPassword(StoveEditText.TYPE_SAFE_PASSWORD, editTextCallback, etConfirmPw);
            etConfirmPw.setCallbackAndPassword(StoveEditText.TYPE_PASSWORD_CONFIRM, editTextCallback, etNewPw);

            // Each field takes y to y + 80 with its rule at y + 80. That gives 180 to 260 and 320
            // to 400, both clear of the button at 530.
            addPasswordField(slBody, etNewPw, "ic_password", "register_ui_input_password", 180);
            addPasswordField(slBody, etConfirmPw, "ic_password_confirm", "register_ui_input_passwordretype", 320);

            StoveUtils.setAlpha(btConfirm, 0.2f);
            btConfirm.setEnabled(false);
        }

        rlBackground.addView(slBody);
        return rlBackground;
    }

    private void addPasswordField(ScalableLayout slBody, StoveEditText et, String icon, String hint, float y) {
        ImageView ivIcon = new ImageView(mContext);
        ivIcon.setBackgroundResource(S.getDrawableId(mContext, icon));
        // The 22 offset centres the 36 unit icon in the 80 unit field: (80 - 36) / 2 = 22.
        slBody.addView(ivIcon, 50, y + 22, 36, 36);

        et.setBackgroundResource(0);
        et.setHint(S.getStringId(mContext, hint));
        et.setTextColor(Color.BLACK);
        slBody.addView(et, 100, y, 510, 80);
        slBody.setScale_TextSize(et, 27);

        View vBar = new View(mContext);
        vBar.setBackgroundResource(S.getDrawableId(mContext, "input_line"));
        slBody.addView(vBar, 50, y + 80, 560, 2);
    }

    private StoveEditText.StoveEditTextCallback editTextCallback = new StoveEditText.StoveEditTextCallback() {
        @Override
        public void onChecked() {
            // Both fields must pass, so a valid new password that the confirm field does not match
            // keeps the button disabled.
            boolean checked = etNewPw.isChecked() && etConfirmPw.isChecked();
            btConfirm.setEnabled(checked);
            StoveUtils.setAlpha(btConfirm, checked ? 1.0f : 0.2f);
        }
    };

    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == vClose) {
                // Close finishes the screen from either state without going through the back
                // stack.
                finish();
            } else if (v == vBack) {
                getActivity().onBackPressed();
            } else if (v == btConfirm) {
                if (isConfirmView) {
                    onBackPressed();
                } else {
                    StoveUtils.hideKeyboard(getActivity(), etNewPw);
                    // The new password is read from etNewPw only; the callback has already
                    // required etConfirmPw to match it.
                    requestSetPassword(etNewPw.getText().toString());
                }
            }
        }
    };

    private void requestSetPassword(String newPassword) {
        JSONObject param = new JSONObject();
        try {
            param.put("member_no", Stove.getMemberNo());
            param.put("password", mPassword);
            param.put("new_password", newPassword);
        } catch (JSONException je) {
            // A JSONException is logged, and the request is still built with whatever keys were
            // put.
            StoveLogger.e(TAG, "", je);
        }

        // The progress bar is removed at the start of both listeners before anything else runs.
        JsonObjectRequest request = StoveUtils.newStoveRequest(mContext, Request.Method.PUT, StoveURL.STOVE_SERVER_URL_MEMBER_SET_PASSWORD, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                StoveProgress.destroyProgressBar();
                if (getActivity() == null) {
                    return;
                }
                if (response.optInt("return_code") == 0) {
                    isConfirmView = true;
                    // getView() returns the FrameLayout from onCreateView, so the cast holds; with
                    // isConfirmView now set, the rebuild draws the confirm message.
                    layoutInit((FrameLayout) getView());
                } else {
                    StoveUtils.showAlert(getActivity(), "", response.optString("return_message"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StoveProgress.destroyProgressBar();
                StoveLogger.e(TAG, "Set Password Error", error);
                if (getActivity() != null) {
                    StoveUtils.showAlert(getActivity(), "", S.getString(getActivity(), "common_ui_label_networkcontents"));
                }
            }
        });

        // When newStoveRequest returns null, no progress bar is shown and nothing is sent.
        if (request != null) {
            StoveProgress.createProgressBar(getActivity(), false);
            request.setTag(TAG);
            RequestManager.getInstance(mContext).addToRequestQueue(request);
        }
    }

    @Override
    public void onDestroy() {
        StoveUtils.hideKeyboard(getActivity(), etNewPw);
        // Cancelling by TAG means Volley will not deliver responses for this screen's pending
        // requests after destroy.
        RequestManager.getInstance(mContext).getRequestQueue().cancelAll(TAG);
        mContext = null;
        super.onDestroy();
    }
}
