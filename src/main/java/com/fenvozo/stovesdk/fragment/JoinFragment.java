/*
 * Builds a sign-up screen entirely in code and checks the entered email and password with the
 * server before moving on to the terms step. layoutInit picks a landscape or portrait form, then
 * adds a guide banner over it and wires the focus and click listeners. The three input fields
 * report through one shared callback, which enables the confirm button only when all of them pass
 * their checks. Confirm posts the credentials through a Volley queue; the reply leads to the
 * agreement fragment, to an account-exists dialog that offers login, or to an error dialog. The
 * queue is created in onCreateView and is cancelled and stopped in onDestroyView. A rotation
 * discards every view and runs layoutInit again.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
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

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.JSONUtil;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JoinFragment extends StoveCoreFragment {
    /**
     * Used as the log tag and as the Volley request tag, so onDestroyView can cancel exactly the
     * requests this fragment queued.
     */
    private final String TAG = "JoinFragment";
    /**
     * Created in each onCreateView. The confirm handler adds to it, so a click is expected only
     * while the view exists.
     */
    private RequestQueue mQueue;
    /**
     * Read from the host activity's intent extra "palmple_requestid" and forwarded unchanged to
     * the agreement fragment as "stove_request_id". It stays null if the extra is absent.
     */
    private String requestId;
    /**
     * Each layout method assigns these again, so after a rotation they point at the newly built
     * fields. Any text in the old fields is not carried over.
     */
    private StoveEditText etId, etPw,etConfirmPw;
    private Button btConfirm, btBack;
    /**
     * Created in layoutInit after the form, and shared by the field callback, the focus listeners
     * and mGoneCallback.
     */
    private TextView tvGuide;

    /**
     * Sizes the popup from the screen and centres it in the FrameLayout. In landscape, a 1080 px
     * tall screen gives a height of 1080 - 216 = 864 and a width of 864 * 1.8 = 1555 after
     * truncation. In portrait, a 1080 px wide screen gives a width of 1080 - 108 = 972 and a
     * height of 972 * 1.4 = 1360.
     */
    private void setLayoutSize(RelativeLayout view, boolean isHorizon) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int viewWidth, viewHeight;
        if (isHorizon) {
            viewHeight = (int) (metrics.heightPixels - metrics.heightPixels * 0.2);
            viewWidth = (int) (viewHeight * 1.8);
        } else {
            viewWidth = (int) (metrics.widthPixels - metrics.widthPixels * 0.1);
            viewHeight = (int) (viewWidth * 1.4);
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                viewWidth,
                viewHeight,
                Gravity.CENTER);
        view.setLayoutParams(lp);
    }

    /**
     * Builds the landscape popup: the logo and title on the left, the three fields and the confirm
     * button on the right. Positions and sizes are given in the 990 by 550 units passed to the
     * ScalableLayout constructor. It also assigns the btBack, etId, etPw, etConfirmPw and
     * btConfirm fields that later code relies on.
     */
    private RelativeLayout drawLandscapeLayout() {
        RelativeLayout rlBackground = new RelativeLayout(getActivity());
        setLayoutSize(rlBackground, true);
        rlBackground.setBackgroundResource(S.getDrawableId(getActivity(), "popup_box"));
        ScalableLayout slBody = new ScalableLayout(getActivity(), 990, 550);

        btBack = new Button(getActivity());
        btBack.setBackgroundResource(S.getDrawableId(getActivity(), "btn_back"));
        slBody.addView(btBack, 25, 25, 70, 70);

        ImageView ivLogo = new ImageView(getActivity());
        ivLogo.setBackgroundResource(S.getDrawableId(getActivity(), "stove_login"));
        slBody.addView(ivLogo, 132.5f, 180, 280, 70);

        TextView tvTitle = new TextView(getActivity());
        tvTitle.setText(S.getStringId(getActivity(), "register_ui_label_main"));
        tvTitle.setTextColor(S.getColor(getActivity(), "C_ff5000"));
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setIncludeFontPadding(false);
        slBody.addView(tvTitle, 45, 270, 420, 140);
        slBody.setScale_TextSize(tvTitle, 40);

        ImageView ivIdIcon = new ImageView(getActivity());
        ivIdIcon.setBackgroundResource(S.getDrawableId(getActivity(), "ic_username"));
        slBody.addView(ivIdIcon, 531, 65, 36, 36);

        etId = new StoveEditText(getActivity());
        // Removes the default field background; the thin input_line view added below draws the
        // underline instead.
        etId.setBackgroundResource(0);
        etId.setCompoundDrawablePadding(10);
        etId.setSingleLine(true);
        etId.setHint(S.getStringId(getActivity(), "register_ui_input_email"));
        // Keeps the keyboard from opening its full-screen extract editor in landscape, so the
        // popup stays visible while typing.
        etId.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etId.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        etId.setTextColor(Color.BLACK);
        etId.setPadding(20,0,0,0);
        etId.setMaxLines(1);
        // Registers the field as an email field that reports to editTextCallback, which then
        // re-evaluates the confirm button.
        etId.setTypeAndCallback(StoveEditText.TYPE_EMAIL, editTextCallback);
        slBody.addView(etId, 570, 48, 353, 70);
        slBody.setScale_TextSize(etId, 27);

        View vIdBar = new View(getActivity());
        vIdBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
        slBody.addView(vIdBar, 520, 120, 400, 2.5f);


        ImageView ivPwIcon = new ImageView(getActivity());
        ivPwIcon.setBackgroundResource(S.getDrawableId(getActivity(), "ic_password"));
        slBody.addView(ivPwIcon, 531, 157, 36, 36);

        etPw = new StoveEditText(getActivity());
        etPw.setBackgroundResource(0);
        etPw.setSingleLine(true);
        etPw.setCompoundDrawablePadding(10);
        etPw.setHint(S.getStringId(getActivity(), "register_ui_input_password"));
        etPw.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etPw.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_URI);
        // Masks the typed characters, whatever the input type flags allow.
        etPw.setTransformationMethod(new PasswordTransformationMethod());
        etPw.setTextColor(Color.BLACK);
        etPw.setPadding(20,0,0,0);
        etPw.setMaxLines(1);
        // Asks keyboards that understand this private option to start in English mode.
        etPw.setPrivateImeOptions("defaultInputmode=english;");

        slBody.addView(etPw, 570, 140, 353, 70);
        slBody.setScale_TextSize(etPw, 27);

        View vPwBar = new View(getActivity());
        vPwBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
        slBody.addView(vPwBar, 520, 213, 400, 2.5f);

        ImageView ivPwConFirmIcon = new ImageView(getActivity());
        ivPwConFirmIcon.setBackgroundResource(S.getDrawableId(getActivity(), "ic_password_confirm"));
        slBody.addView(ivPwConFirmIcon, 531, 249, 36, 36);

        etConfirmPw = new StoveEditText(getActivity());
        etConfirmPw.setBackgroundResource(0);
        etConfirmPw.setCompoundDrawablePadding(10);
        etConfirmPw.setHint(S.getStringId(getActivity(), "register_ui_input_passwordretype"));
        etConfirmPw.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etConfirmPw.setSingleLine(true);
        etConfirmPw.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_URI);
        etConfirmPw.setTransformationMethod(new PasswordTransformationMethod());
        etConfirmPw.setTextColor(Color.BLACK);
        etConfirmPw.setMaxLines(1);
        etConfirmPw.setPadding(20,0,0,0);
        // Each password field is given the other one, so the confirm field and the main password
        // field can take each other's content into account when they report to the callback. Both
        // links are set after both fields exist.
        etConfirmPw.setCallbackAndPassword(StoveEditText.TYPE_PASSWORD_CONFIRM, editTextCallback,etPw);
        etPw.setCallbackAndPassword(StoveEditText.TYPE_SAFE_PASSWORD, editTextCallback,etConfirmPw);
        etConfirmPw.setPrivateImeOptions("defaultInputmode=english;");

        slBody.addView(etConfirmPw, 570, 232, 353, 70);
        slBody.setScale_TextSize(etConfirmPw, 27);

        View vPwConfirmBar = new View(getActivity());
        vPwConfirmBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
        slBody.addView(vPwConfirmBar, 520, 307, 400, 2.5f);



        btConfirm = new Button(getActivity());
        btConfirm.setText(S.getStringId(getActivity(), "register_ui_button_confirm"));
        btConfirm.setTextColor(Color.WHITE);
        btConfirm.setBackgroundColor(S.getColor(getActivity(), "C_ff4e0f"));

        // The button starts dimmed and disabled. Only the field callback enables it.
        StoveUtils.setAlpha(btConfirm, 0.2f);
        btConfirm.setEnabled(false);

        slBody.addView(btConfirm, 495, 355, 450, 90);
        slBody.setScale_TextSize(btConfirm, 35);

        rlBackground.addView(slBody);

        return rlBackground;
    }

    /**
     * Builds the portrait popup with the same controls as the landscape one, stacked vertically in
     * a 500 by 700 unit ScalableLayout. The field setup differs slightly: for example, the
     * password fields use only TYPE_TEXT_FLAG_NO_SUGGESTIONS as their input type.
     */
    private RelativeLayout drawPortraitLayout() {
        RelativeLayout rlBackground = new RelativeLayout(getActivity());
        setLayoutSize(rlBackground, false);
        rlBackground.setBackgroundResource(S.getDrawableId(getActivity(), "popup_box"));

        ScalableLayout slBody = new ScalableLayout(getActivity(), 500, 700);

        btBack = new Button(getActivity());
        btBack.setBackgroundResource(S.getDrawableId(getActivity(), "btn_back"));
        slBody.addView(btBack, 25, 25, 50, 50);


        ImageView ivLogo = new ImageView(getActivity());
        ivLogo.setBackgroundResource(S.getDrawableId(getActivity(), "stove_login"));
        slBody.addView(ivLogo, 150, 55, 220, 55);

        TextView tvTitle = new TextView(getActivity());
        tvTitle.setText(S.getStringId(getActivity(), "register_ui_label_main"));
        tvTitle.setTextColor(S.getColor(getActivity(), "C_ff5000"));
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setIncludeFontPadding(false);
        slBody.addView(tvTitle, 0, 120, 500, 120);
        slBody.setScale_TextSize(tvTitle, 37);

        ImageView ivIdIcon = new ImageView(getActivity());
        ivIdIcon.setBackgroundResource(S.getDrawableId(getActivity(), "ic_username"));
        slBody.addView(ivIdIcon, 75, 270, 36, 36);

        etId = new StoveEditText(getActivity());
        etId.setBackgroundResource(0);
        etId.setSingleLine(true);
        etId.setCompoundDrawablePadding(10);
        etId.setHint(S.getStringId(getActivity(), "register_ui_input_email"));
        etId.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etId.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        etId.setTextColor(Color.BLACK);
        etId.setPadding(20,0,0,0);
        etId.setTypeAndCallback(StoveEditText.TYPE_EMAIL, editTextCallback);
        slBody.addView(etId, 115, 257, 315, 60);
        slBody.setScale_TextSize(etId, 24);

        View vIdBar = new View(getActivity());
        vIdBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
        slBody.addView(vIdBar, 65, 320, 370, 2);

        ImageView ivPwIcon = new ImageView(getActivity());
        ivPwIcon.setBackgroundResource(S.getDrawableId(getActivity(), "ic_password"));
        slBody.addView(ivPwIcon, 77, 350, 36, 36);

        etPw = new StoveEditText(getActivity());
        etPw.setBackgroundResource(0);
        etPw.setSingleLine(true);
        etPw.setCompoundDrawablePadding(10);
        etPw.setHint(S.getStringId(getActivity(), "register_ui_input_password"));
        etPw.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etPw.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        etPw.setTransformationMethod(new PasswordTransformationMethod());
        etPw.setTextColor(Color.BLACK);
        etPw.setPadding(20,0,0,0);
        etPw.setPrivateImeOptions("defaultInputmode=english;");
        slBody.addView(etPw, 115, 340, 315, 60);
        slBody.setScale_TextSize(etPw, 24);

        View vPwBar = new View(getActivity());
        vPwBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
        slBody.addView(vPwBar, 65, 400, 370, 2);



        ImageView ivPwConFirmIcon = new ImageView(getActivity());
        ivPwConFirmIcon.setBackgroundResource(S.getDrawableId(getActivity(), "ic_password_confirm"));
        slBody.addView(ivPwConFirmIcon, 77, 430, 36, 36);

        etConfirmPw = new StoveEditText(getActivity());
        etConfirmPw.setBackgroundResource(0);
        etConfirmPw.setSingleLine(true);
        etConfirmPw.setCompoundDrawablePadding(10);
        etConfirmPw.setHint(S.getStringId(getActivity(), "register_ui_input_passwordretype"));
        etConfirmPw.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etConfirmPw.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        etConfirmPw.setTransformationMethod(new PasswordTransformationMethod());
        etConfirmPw.setTextColor(Color.BLACK);
        etConfirmPw.setPadding(20,0,0,0);
        etConfirmPw.setPrivateImeOptions("defaultInputmode=english;");
        // Cross-links the two password fields, as in the landscape layout.
        etConfirmPw.setCallbackAndPassword(StoveEditText.TYPE_PASSWORD_CONFIRM, editTextCallback,etPw);
        etPw.setCallbackAndPassword(StoveEditText.TYPE_SAFE_PASSWORD, editTextCallback,etConfirmPw);
        slBody.addView(etConfirmPw, 115, 420, 315, 60);
        slBody.setScale_TextSize(etConfirmPw, 24);

        View vPwConfirmBar = new View(getActivity());
        vPwConfirmBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
        slBody.addView(vPwConfirmBar, 65, 480, 370, 2.2f);



        btConfirm = new Button(getActivity());
        btConfirm.setText(S.getStringId(getActivity(), "register_ui_button_confirm"));
        btConfirm.setTextColor(Color.WHITE);
        btConfirm.setBackgroundColor(S.getColor(getActivity(), "C_ff4e0f"));
        // Dimmed and disabled until all three fields report as checked.
        StoveUtils.setAlpha(btConfirm, 0.2f);
        btConfirm.setEnabled(false);

        slBody.addView(btConfirm, 35, 525, 430, 75);
        slBody.setScale_TextSize(btConfirm, 30);

        rlBackground.addView(slBody);

        return rlBackground;
    }

    /**
     * Shared by all three fields and run whenever one reports its check state. It hides the guide
     * banner once both password fields pass. It sets the confirm button's enabled state from all
     * three, so a field that stops passing disables the button again.
     */
    private  StoveEditText.StoveEditTextCallback editTextCallback = new StoveEditText.StoveEditTextCallback() {
        @Override
        public void onChecked() {
            if (etPw.isChecked() && etConfirmPw.isChecked()) {
                tvGuide.setVisibility(View.GONE);
            }
            if (etId.isChecked() && etPw.isChecked() && etConfirmPw.isChecked()) {
                btConfirm.setEnabled(true);
            } else {
                btConfirm.setEnabled(false);
            }
        }
    };

    /**
     * Fills the root frame for the current orientation. The order matters: the form is drawn first
     * so the field and button references exist before tvGuide is created and the listeners are
     * attached. It is also rerun on every configuration change against the emptied frame.
     */
    private void layoutInit(FrameLayout v) {
        // Making the root clickable lets a tap on empty space reach this listener, which hides the
        // keyboard.
        v.setClickable(true);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoveUtils.hideKeyboard(getActivity(), v);
            }
        });
        if (isNowLandscape()) {
            v.addView(drawLandscapeLayout());

            // The guide banner uses its own ScalableLayout with the same reference size as the
            // form, so its position lines up with the fields underneath. It starts hidden.
            ScalableLayout slGuide = new ScalableLayout(getActivity(), 990, 550);
            tvGuide = new TextView(getActivity());
            tvGuide.setPadding(45,15,45,15);
            tvGuide.setBackgroundResource(S.getDrawableId(getActivity(), "layer_popup_bg_b90"));
            tvGuide.setTextColor(Color.WHITE);
            tvGuide.setGravity(Gravity.CENTER);
            tvGuide.setVisibility(View.GONE);
            slGuide.addView(tvGuide, 110, 70, 770, 80);
            slGuide.setScale_TextSize(tvGuide, 19);
            v.addView(slGuide);
        } else {
            v.addView(drawPortraitLayout());

            ScalableLayout slGuide = new ScalableLayout(getActivity(), 500, 700);
            tvGuide = new TextView(getActivity());
            tvGuide.setPadding(45,15,45,15);
            tvGuide.setBackgroundResource(S.getDrawableId(getActivity(), "layer_popup_bg_b90"));
            tvGuide.setTextColor(Color.WHITE);
            tvGuide.setGravity(Gravity.CENTER);
            tvGuide.setVisibility(View.GONE);
            slGuide.addView(tvGuide, 40, 150, 420, 150);
            slGuide.setScale_TextSize(tvGuide, 17);
            v.addView(slGuide);
        }

        // On gaining focus, shows the email hint for 2 seconds. It does not remove an earlier
        // pending hide, so a hide posted just before can end the banner sooner.
        etId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tvGuide.setText(S.getString(getActivity(), "settingswitchregular_ui_layer_email"));
                    tvGuide.setVisibility(View.VISIBLE);
                    tvGuide.postDelayed(mGoneCallback, 2000);
                }
            }
        });
        // Runs on both focus gain and loss, since hasFocus is not checked. If both passwords
        // already pass, the banner is hidden. Otherwise any pending hide is removed before
        // reposting, so the banner stays for a full 2 seconds after the latest focus change.
        etPw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etPw.isChecked() && etConfirmPw.isChecked()) {
                    tvGuide.setVisibility(View.GONE);
                } else {
                    tvGuide.removeCallbacks(mGoneCallback);
                    tvGuide.setText(S.getString(getActivity(), "settingswitchregular_ui_layer_password"));
                    tvGuide.setVisibility(View.VISIBLE);
                    tvGuide.postDelayed(mGoneCallback, 2000);
                }
            }
        });
        // Same logic as the password field: hide the banner when both passwords pass, otherwise
        // show the password hint for 2 seconds.
        etConfirmPw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etPw.isChecked() && etConfirmPw.isChecked()) {
                    tvGuide.setVisibility(View.GONE);
                } else {
                    tvGuide.removeCallbacks(mGoneCallback);
                    tvGuide.setText(S.getString(getActivity(), "settingswitchregular_ui_layer_password"));
                    tvGuide.setVisibility(View.VISIBLE);
                    tvGuide.postDelayed(mGoneCallback, 2000);
                }
            }
        });

        // Confirm and back share one listener, which tells them apart by view identity.
        btConfirm.setOnClickListener(clickListener);

        // Restores full opacity on the confirm button after the layout drew it at 0.2. The button
        // stays disabled until the field callback enables it.
        StoveUtils.setAlpha(btConfirm, 1.0f);

        btBack.setOnClickListener(clickListener);
    }

    /**
     * A StoveSingleClickListener, so the handling lives in onSingleClick. Confirm sends the
     * account check; back defers to the activity's back handling.
     */
    private StoveSingleClickListener clickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == btConfirm) {
                // The progress bar is removed first in both the success and the error callbacks.
                // It is not removed if building or queuing the request throws.
                StoveProgress.createProgressBar(getActivity(), false);
                // The request body is built as a Bundle, including a nested device-info Bundle,
                // and then turned into JSON by JSONUtil.getBundleToJson.
                Bundle entity = new Bundle();
                entity.putString("market_game_id", OnlineSetting.getInstance().getMarketGameId());
                entity.putString("member_id", etId.getText().toString());
                entity.putString("password", etPw.getText().toString());
                entity.putInt("join_type", 1);
                entity.putBundle("device_info", StoveUtils.getBundleDeviceInfo(getActivity()));
                try {
                    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, StoveURL.STOVE_SERVER_API_AUTH_VALID_ACCOUNT, JSONUtil.getBundleToJson(entity), new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            StoveProgress.destroyProgressBar();
                            try {
                                // Dispatch on the reply. Code 0 with account_exist "Y" shows the
                                // account-exists dialog. Code 0 with account_create_possible "Y"
                                // moves to the agreement step. Code 0 with anything else also
                                // shows the account-exists dialog. Code 10124 shows the
                                // account-exists dialog. Any other code shows the server's
                                // return_message.
                                int returnCode = response.getInt("return_code");
                                if (returnCode == 0) {
                                    String accountExist = response.getString("account_exist");
                                    if ("Y".equals(accountExist)) {
                                        responseAlreadyExistMember();
                                    } else {
                                        String accountCreatePossible = response.getString("account_create_possible");
                                        if ("Y".equals(accountCreatePossible)) {
                                            // Carries the request id and the entered credentials
                                            // to UserAgreeNewFragment, which replaces this
                                            // fragment in the palmple_container view under this
                                            // class's name.
                                            Bundle args = new Bundle();
                                            args.putInt("uiID", 25);
                                            args.putString("stove_request_id", requestId);
                                            args.putString("stove_member_id",etId.getText().toString());
                                            args.putString("stove_password",etPw.getText().toString());
                                            args.putInt("stove_join_type", 1);
                                            args.putInt("stove_term_type", 1);

                                            UserAgreeNewFragment fragment = new UserAgreeNewFragment();
                                            fragment.setArguments(args);
                                            replaceFragment(S.getIdsId(getActivity(), "palmple_container"), fragment, JoinFragment.class.getName());
                                        } else {
                                            responseAlreadyExistMember();
                                        }
                                    }
                                } else if (returnCode == 10124) {
                                    responseAlreadyExistMember();
                                } else {

                                    // Shows the server's own message text with a single dismiss
                                    // button; the form is left as it is.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setMessage(response.getString("return_message"));
                                    builder.setCancelable(false);
                                    builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), null);
                                    builder.show();
                                }
                            } catch (Exception e) {
                                responseJoinError();
                            }
                        }
                    }, new Response.ErrorListener() {
                        // Transport or HTTP failures also end in the network error dialog after
                        // the progress bar is removed.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            StoveProgress.destroyProgressBar();
                            responseJoinError();
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            HashMap<String, String> header = new HashMap<String, String>();
                            header.put("Authorization", Stove.getAccessToken(getActivity()));
                            return header;
                        }
                    };
                    // The tag lets onDestroyView cancel this request if the view goes away before
                    // the reply arrives.
                    request.setTag(TAG);
                    mQueue.add(request);
                } catch (Exception e) {
                    responseJoinError();
                }
            } else if (v == btBack) {
                getActivity().onBackPressed();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A fresh queue for each view creation; its requests are cancelled and its threads stopped
        // in onDestroyView.
        mQueue = Volley.newRequestQueue(getActivity());

        // The request id is optional; without an intent it stays null and is still passed on as
        // null later.
        if (getActivity().getIntent() != null) {
            requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
            StoveLogger.i(TAG,requestId);
        }

        // The bare FrameLayout is kept as the fragment's root view so onConfigurationChanged can
        // clear and refill it.
        FrameLayout fl = new FrameLayout(getActivity());
        layoutInit(fl);

        return fl;
    }

    @Override
    public void onDestroyView() {
        // Cancels this fragment's tagged requests so their callbacks do not run against a
        // destroyed view, then stops the queue that onCreateView created.
        mQueue.cancelAll(TAG);
        mQueue.stop();
        super.onDestroyView();
    }

    /**
     * Posted on tvGuide with a 2 second delay by the focus listeners to hide the banner again. The
     * password listeners remove it before reposting.
     */
    private Runnable mGoneCallback = new Runnable() {
        @Override
        public void run() {
            tvGuide.setVisibility(View.GONE);
        }
    };

    /**
     * Handles every "account already exists" outcome. Login opens LoginFragment with the email
     * filled in and an empty password. The other button clears all three fields and refocuses the
     * email field so a different address can be entered. The dialog cannot be cancelled, so one of
     * the two buttons must be chosen.
     */
    private void responseAlreadyExistMember() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(S.getString(getActivity(), "register_alert_error_emailexist"));
        builder.setCancelable(false);
        builder.setPositiveButton(S.getStringId(getActivity(), "register_alert_error_emailexist_button_login"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                LoginFragment fragment = new LoginFragment();
                fragment.setIdPasswd(etId.getText().toString(), "");
                replaceFragment(S.getIdsId(getActivity(), "palmple_container"), fragment, JoinFragment.class.getName());
                dialog.dismiss();
            }
        }).setNegativeButton(S.getStringId(getActivity(), "register_alert_error_emailexist_button_anotheremail"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Clearing the fields makes them report again, which should leave the confirm
                // button disabled until new valid input arrives.
                etId.setText("");
                etPw.setText("");
                etConfirmPw.setText("");
                etId.requestFocus();
                dialog.dismiss();
            }
        });
        builder.show();
    }
    /**
     * Generic failure dialog shared by Volley errors, unreadable replies and request-building
     * errors. Its only button just closes it.
     */
    private void responseJoinError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(S.getStringId(getContext(), "common_ui_label_networktitle"));
        builder.setMessage(S.getStringId(getContext(), "common_ui_label_networkcontents"));
        builder.setCancelable(false);
        builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the views for the new orientation instead of letting the activity recreate the
        // fragment. Text typed into the old fields is lost because new fields replace them.
        super.onConfigurationChanged(newConfig);
        populateViewForOrientation((FrameLayout)getView());
    }

    /**
     * removeAllViewsInLayout empties the root without requesting a layout pass; layoutInit then
     * adds the new children and sets up their listeners.
     */
    private void populateViewForOrientation(FrameLayout viewGroup) {
        viewGroup.removeAllViewsInLayout();
        layoutInit(viewGroup);
    }

    /**
     * Hides the keyboard and removes a progress bar that may still be showing if a request was in
     * flight when the fragment ended.
     */
    @Override
    public void onDestroy() {
        StoveUtils.hideKeyboard(getActivity(), etId);
        StoveProgress.destroyProgressBar();
        super.onDestroy();
    }
}
