/*
 * Builds a close button, a message, three password fields and a confirm button on a 660-unit grid,
 * and sends the change as a PUT. The request id comes from the arguments or, failing that, from
 * the activity's intent extra, and goes with every login notification and the listener call. The
 * confirm button turns on only when the current, new and confirmation fields all report checked
 * through one shared callback. A zero return code either hands off to the terms action through the
 * listener or reports a successful login and finishes. Other codes and network errors only show an
 * alert and leave the screen open.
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
import com.fenvozo.stovesdkcore.models.AccountInfo;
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
 * Forced password change of a member whose password no longer meets the policy
 * (pwd_policy_yn "N"). The login was saved before this screen; once the change is accepted it
 * goes on as the login flows do: TERMS on first play, otherwise the login result. Closing reports
 * the login as canceled. Argument palmple_requestid.
 */
public class ChangePasswdFragment extends StoveCoreFragment {

    /**
     * Used for log lines and as the Volley request tag that onDestroy cancels by.
     */
    private final String TAG = "ChangePasswdFragment";

    private Context mContext;
    /**
     * May stay null when neither the arguments nor the intent carry an id; it is then passed on as
     * null.
     */
    private String requestId;

    private View vClose;
    private StoveEditText etPw;
    private StoveEditText etNewPw;
    private StoveEditText etConfirmPw;
    private Button btConfirm;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            requestId = getArguments().getString("palmple_requestid");
        }
        // Falls back to the launching intent's extra when no argument gave the id.
        if (requestId == null && getActivity().getIntent() != null) {
            requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
        }

        FrameLayout fl = new FrameLayout(mContext);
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
     * 660 x 660 grid: header y 0 to 80, rule at 80, the message, three password fields 110 apart
     * and the button at 530.
     */
    private RelativeLayout drawLayout() {
        RelativeLayout rlBackground = new RelativeLayout(mContext);
        setHomeLayoutSize(rlBackground);
        rlBackground.setBackgroundColor(Color.WHITE);

        ScalableLayout slBody = new ScalableLayout(mContext, 660, 660);

        ImageView ivClose = new ImageView(mContext);
        ivClose.setBackgroundResource(S.getDrawableId(mContext, "navi_close_def"));
        slBody.addView(ivClose, 605, 22, 30, 30);

        vClose = new View(mContext);
        vClose.setClickable(true);
        slBody.addView(vClose, 550, 0, 110, 75);
        vClose.setOnClickListener(onClickListener);

        TextView tvTitle = new TextView(mContext);
        tvTitle.setText(S.getStringId(mContext, "changepassword_ui_label_title"));
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
        tvTitle.setGravity(Gravity.CENTER);
        slBody.addView(tvTitle, 100, 0, 460, 75);
        slBody.setScale_TextSize(tvTitle, 32);

        View vLine = new View(mContext);
        vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
        slBody.addView(vLine, 0, 80, 660, 2);

        TextView tvMsg = new TextView(mContext);
        tvMsg.setText(S.getStringId(mContext, "changepassword_ui_label_main"));
        tvMsg.setTextColor(S.getColor(mContext, "C_666666"));
        tvMsg.setGravity(Gravity.CENTER);
        slBody.addView(tvMsg, 50, 90, 560, 90);
        slBody.setScale_TextSize(tvMsg, 22);

        etPw = new StoveEditText(mContext);
        // The three fields use different StoveEditText types, but all share editTextCallback,
        // which checks all three again on every change.
        etPw.setTypeAndCallback(StoveEditText.TYPE_PASSWORD, editTextCallback);
        // Both new fields exist before they are paired, so each compares against the other.
        etNewPw = new StoveEditText(mContext);
        etConfirmPw = new StoveEditText(mContext);
        etNewPw.setCallbackAndPassword(StoveEditText.TYPE_SAFE_PASSWORD, editTextCallback, etConfirmPw);
        etConfirmPw.setCallbackAndPassword(StoveEditText.TYPE_PASSWORD_CONFIRM, editTextCallback, etNewPw);

        addPasswordField(slBody, etPw, "ic_password", "login_ui_input_password", 185);
        addPasswordField(slBody, etNewPw, "ic_password", "register_ui_input_password", 295);
        addPasswordField(slBody, etConfirmPw, "ic_password_confirm", "register_ui_input_passwordretype", 405);

        btConfirm = new Button(mContext);
        btConfirm.setText(S.getStringId(mContext, "register_ui_button_confirm"));
        btConfirm.setTextColor(Color.WHITE);
        btConfirm.setBackgroundColor(S.getColor(mContext, "C_ff4e0f"));
        StoveUtils.setAlpha(btConfirm, 0.2f);
        btConfirm.setEnabled(false);
        btConfirm.setOnClickListener(onClickListener);
        slBody.addView(btConfirm, 50, 530, 560, 90);
        slBody.setScale_TextSize(btConfirm, 29);

        rlBackground.addView(slBody);
        return rlBackground;
    }

    /**
     * y is the top of the 80-unit field. The 36-unit icon at y + 22 is centered ((80 - 36) / 2 =
     * 22), and the bar sits at y + 80. For example, y 185 puts the icon at 207 and the bar at 265.
     */
    private void addPasswordField(ScalableLayout slBody, StoveEditText et, String icon, String hint, float y) {
        ImageView ivIcon = new ImageView(mContext);
        ivIcon.setBackgroundResource(S.getDrawableId(mContext, icon));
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
            // All three fields must pass; one failing field disables the button and dims it to
            // 0.2.
            boolean checked = etPw.isChecked() && etNewPw.isChecked() && etConfirmPw.isChecked();
            btConfirm.setEnabled(checked);
            StoveUtils.setAlpha(btConfirm, checked ? 1.0f : 0.2f);
        }
    };

    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == vClose) {
                // Closing reports the login as canceled with code 39003 and no account info, then
                // leaves the screen.
                notifyLogin(getActivity(), requestId, 39003, "Task canceled", null);
                finish();
            } else if (v == btConfirm) {
                StoveUtils.hideKeyboard(getActivity(), etPw);
                // Only the current and new passwords are sent; the confirmation is only matched on
                // this screen.
                requestChangePassword(etPw.getText().toString(), etNewPw.getText().toString());
            }
        }
    };

    private void requestChangePassword(String password, String newPassword) {
        JSONObject param = new JSONObject();
        try {
            param.put("member_no", Stove.getMemberNo());
            param.put("password", password);
            param.put("new_password", newPassword);
        } catch (JSONException je) {
            StoveLogger.e(TAG, "", je);
        }

        JsonObjectRequest request = StoveUtils.newStoveRequest(mContext, Request.Method.PUT, StoveURL.STOVE_SERVER_API_AUTH_CHANGE_PASSWD, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                StoveProgress.destroyProgressBar();
                // The progress bar is removed first, so it goes away even when the fragment is
                // already detached.
                if (getActivity() == null) {
                    return;
                }
                if (response.optInt("return_code") == 0) {
                    AccountInfo accInfo = Stove.getAccountInfo();
                    // On a first play the terms step comes next through the listener, and this
                    // fragment is not finished here.
                    if (accInfo != null && "Y".equals(accInfo.getGame_first_play_yn())) {
                        listener.onReceive(requestId, "com.palmple.action.TERMS", null);
                    } else {
                        // Otherwise the login is reported as a success with the stored account
                        // info, and the screen closes.
                        notifyLogin(getActivity(), requestId, 0, "Success", accInfo);
                        finish();
                    }
                } else {
                    // Other return codes show the server's message and keep the screen open for
                    // another try.
                    StoveUtils.showAlert(getActivity(), "", response.optString("return_message"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StoveProgress.destroyProgressBar();
                StoveLogger.e(TAG, "Change Password Error", error);
                if (getActivity() != null) {
                    StoveUtils.showAlert(getActivity(), "", S.getString(getActivity(), "common_ui_label_networkcontents"));
                }
            }
        });

        // A null request sends nothing and shows no progress bar.
        if (request != null) {
            StoveProgress.createProgressBar(getActivity(), false);
            request.setTag(TAG);
            RequestManager.getInstance(mContext).addToRequestQueue(request);
        }
    }

    @Override
    public void onDestroy() {
        StoveUtils.hideKeyboard(getActivity(), etPw);
        // Cancels a pending change request, so its callbacks do not run after the screen is gone.
        RequestManager.getInstance(mContext).getRequestQueue().cancelAll(TAG);
        mContext = null;
        super.onDestroy();
    }
}
