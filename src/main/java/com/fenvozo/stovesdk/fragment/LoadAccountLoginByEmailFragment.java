/*
 * Builds a login form in code (email field, password field, confirm button and one link) on a 660
 * by 660 scalable canvas, and sends the entered credentials through RegisterPresenter. In LOAD
 * mode a successful response saves the login, checks notices, sets the heartbeat interval and then
 * routes to a password change, the terms screen or a login notification. In CONNECT mode it saves
 * the transfer data, sends a transfer request, copies the returned tokens into the current account
 * and shows a dialog that lists the linked games. Non-zero return codes lead to dormant-account,
 * withdrawal, mismatch, punishment or generic alerts. Callers set the load type and any prefilled
 * credentials before the view is created, and the whole layout is rebuilt whenever the
 * configuration changes.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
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

import com.android.volley.Response;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.fenvozo.stovesdk.fragment.LoadAccountFragment.LoadType;
import com.fenvozo.stovesdkcore.FeedBridge;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.data.StoveTransfer;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.LoginInfo;
import com.fenvozo.stovesdkcore.models.RegisterModel;
import com.fenvozo.stovesdkcore.presenter.RegisterPresenter;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadAccountLoginByEmailFragment extends StoveCoreFragment
{

    /**
     * Used as the log tag when the request id is logged in onCreateView.
     */
    public static final String TAG = LoadAccountLoginByEmailFragment.class.getSimpleName();

    /**
     * Defaults to LOAD. It selects the title and message strings, which link is drawn, the mode
     * flag sent with the login request and the branch taken on success. drawLayout reads it, so it
     * must be set before the view is created.
     */
    private LoadAccountFragment.LoadType mLoadType = LoadAccountFragment.LoadType.LOAD;

    /**
     * These widgets are created anew on every layoutInit call, including after a configuration
     * change, so a reference held from an earlier layout points to a view that is no longer
     * attached.
     */
    private StoveEditText mEtEmail, mEtPassword;
    private Button mBtLogin;
    /**
     * Only one of mTvFindPw and mTvJoin is created, depending on the load type. The other stays
     * null, which is why layoutInit null-checks both before attaching the listener.
     */
    private TextView mTvFindPw, mTvJoin, mTvBack;

    private RegisterPresenter mPresenter;
    /**
     * Optional prefill values. Each layout build copies them into the fields, so after a rebuild
     * the fields show these values and not whatever the user had typed.
     */
    private String mId;
    private String mPassword;
    /**
     * Read from the hosting activity's intent and passed on to checkNotice, the listener callbacks
     * and the account alerts.
     */
    private String mRequestId;
    private View mVBack;
    private View mVClose;
    /**
     * Becomes true the first time the email field gains focus and is not reset anywhere in this
     * class.
     */
    private boolean flagEmail;

    /**
     * Must be called before onCreateView, because the layout and the request flag are fixed from
     * this value.
     */
    public void setLoadType(LoadAccountFragment.LoadType loadType)
    {
        this.mLoadType = loadType;
    }

    /**
     * Both values are applied in layoutInit. A value that StoveUtils.isNull reports is skipped,
     * which leaves that field empty.
     */
    public void setIdPasswd(String id, String password)
    {
        this.mId = id;
        this.mPassword = password;
    }

    /**
     * StoveEditText calls onChecked when a field's validation state changes. The button is enabled
     * only while both fields report checked, and its alpha (1.0 or 0.2) always matches its enabled
     * state.
     */
    private StoveEditText.StoveEditTextCallback editTextCallback = new StoveEditText.StoveEditTextCallback() {
        @Override
        public void onChecked()
        {
            if (mEtEmail.isChecked() && mEtPassword.isChecked()) {
                mBtLogin.setEnabled(true);

                StoveUtils.setAlpha(mBtLogin, 1.0F);
            } else {
                mBtLogin.setEnabled(false);

                StoveUtils.setAlpha(mBtLogin, 0.2F);
            }
        }
    };

    /**
     * Positions are in ScalableLayout units on a 660 by 660 design canvas. For example, the close
     * icon sits at x 605 with width 30, so it ends at 635 and leaves a 25-unit margin that mirrors
     * the back icon's x of 25.
     */
    private RelativeLayout drawLayout()
    {
        RelativeLayout rlBackground = new RelativeLayout(getContext());
        // Making the background clickable lets a tap outside the inputs reach this listener, which
        // hides the soft keyboard.
        rlBackground.setClickable(true);
        rlBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                StoveUtils.hideKeyboard(getContext(), v);
            }
        });
        setHomeLayoutSize(rlBackground);
        rlBackground.setBackgroundColor(Color.WHITE);

        ScalableLayout slBody = new ScalableLayout(getContext(), 660.0F, 660.0F);

        // 백버튼
        ImageView ivBack = new ImageView(getContext());
        ivBack.setBackgroundResource(S.getDrawableId(getContext(), "navi_back_def"));
        slBody.addView(ivBack, 25, 22, 30, 30);
        // The visible back icon is only 30 by 30. This transparent 110 by 75 view covers the whole
        // top-left corner of the header so the tap target is larger, and it is the view that
        // clickListener compares against.
        mVBack = new View(getContext());
        mVBack.setClickable(true);
        slBody.addView(mVBack, 0, 0, 110, 75);
        mVBack.setOnClickListener(clickListener);

        // 닫기버튼
        ImageView ivClose = new ImageView(getContext());
        ivClose.setBackgroundResource(S.getDrawableId(getContext(), "navi_close_def"));
        slBody.addView(ivClose, 605, 22, 30, 30);
        mVClose = new View(getContext());
        mVClose.setClickable(true);
        // The close hit area spans x 550 to 660, covering the 30-unit icon at 605 with the same
        // 110 by 75 size as the back area.
        slBody.addView(mVClose, 550, 0, 110, 75);
        mVClose.setOnClickListener(clickListener);

        // 타이틀
        TextView tvTitle = new TextView(getContext());
        // The title string comes from the load type: the load label for LOAD and the link label
        // for any other value.
        tvTitle.setText(mLoadType == LoadType.LOAD ? S.getStringId(getContext(), "setting_ui_button_stoveload")
                : S.getStringId(getContext(), "setting_ui_button_stovelink"));
        tvTitle.setMaxLines(1);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
        tvTitle.setGravity(Gravity.CENTER);
        slBody.addView(tvTitle, 100, 0, 460, 75);
        slBody.setScale_TextSize(tvTitle, 32);

        // 선
        View vLine = new View(getContext());
        vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
        // A 2-unit divider at y 80, just below the 75-unit header row, spanning the full 660
        // width.
        slBody.addView(vLine, 0, 80, 660.0F, 2);

        // 문구
        TextView tvMsg = new TextView(getContext());
        tvMsg.setText(mLoadType == LoadType.LOAD ? S.getStringId(getContext(), "stoveload_ui_label_input_info")
                : S.getStringId(getContext(), "stovelink_ui_label_input_info"));
        tvMsg.setTextColor(S.getColorStateList(getActivity(), "selector_text"));
        tvMsg.setGravity(Gravity.CENTER);
        slBody.addView(tvMsg, 50, 120, 560, 100);
        slBody.setScale_TextSize(tvMsg, 27);

        // 이메일
        mEtEmail = new StoveEditText(getContext());
        // Binds email validation to editTextCallback, so edits here can enable or disable the
        // login button.
        mEtEmail.setTypeAndCallback(StoveEditText.TYPE_EMAIL, editTextCallback);
        mEtEmail.setBackgroundResource(S.getDrawableId(getContext(), "selector_edittext"));
        mEtEmail.setGravity(Gravity.CENTER_VERTICAL);
        mEtEmail.setPadding(40, 0, 40, 0);
        // IME_FLAG_NO_EXTRACT_UI stops the keyboard from switching to a full-screen extracted
        // editor, which it can otherwise do in landscape.
        mEtEmail.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mEtEmail.setHint(S.getStringId(getContext(), "settingswitchregular_ui_input_email"));
        mEtEmail.setTextColor(Color.parseColor("#2e2e2e"));
        mEtEmail.setSingleLine(true);
        mEtEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mEtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(!flagEmail && hasFocus){
                    flagEmail = true;
                }
            }
        });
        // Rows are stacked 110 units apart: email at 230, password at 340 and the button at 450.
        // Each is 100 tall, which leaves a 10-unit gap between rows.
        slBody.addView(mEtEmail, 50, 230, 560, 100);
        slBody.setScale_TextSize(mEtEmail, 31);

        // 비밀번호
        mEtPassword = new StoveEditText(getContext());
        mEtPassword.setTypeAndCallback(StoveEditText.TYPE_PASSWORD, editTextCallback);
        mEtPassword.setBackgroundResource(S.getDrawableId(getContext(), "selector_edittext"));
        mEtPassword.setGravity(Gravity.CENTER_VERTICAL);
        mEtPassword.setPadding(40, 0, 40, 0);
        mEtPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mEtPassword.setHint(S.getStringId(getContext(), "settingswitchregular_ui_input_password"));
        mEtPassword.setTextColor(Color.parseColor("#2e2e2e"));
        mEtPassword.setSingleLine(true);
        mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // The transformation method masks the typed characters, in addition to the password input
        // type set just above.
        mEtPassword.setTransformationMethod(new PasswordTransformationMethod());
        mEtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
            }
        });
        slBody.addView(mEtPassword, 50, 340, 560, 100);
        slBody.setScale_TextSize(mEtPassword, 31);

        // 확인
        mBtLogin = new Button(getContext());
        mBtLogin.setBackgroundResource(S.getDrawableId(getContext(), "selector_common_button"));
        mBtLogin.setText(S.getStringId(getContext(), "settingswitchregular_ui_button_confirm"));
        mBtLogin.setGravity(Gravity.CENTER);
        mBtLogin.setTextColor(Color.WHITE);
        // The button starts disabled and dimmed until editTextCallback sees both fields checked.
        StoveUtils.setAlpha(mBtLogin, 0.2F);
        mBtLogin.setEnabled(false);
        mBtLogin.setOnClickListener(clickListener);
        slBody.addView(mBtLogin, 50, 450, 560, 100);
        slBody.setScale_TextSize(mBtLogin, 34);

        // LOAD shows a reset-password link and CONNECT shows an underlined join link. Any other
        // load type shows neither.
        if (mLoadType == LoadType.LOAD)
        {
            mTvFindPw = new TextView(getActivity());
            mTvFindPw.setText(S.getStringId(getActivity(), "login_ui_button_resetpassword"));
            mTvFindPw.setGravity(Gravity.CENTER);
            mTvFindPw.setTextColor(S.getColorStateList(getActivity(), "selector_text"));
            mTvFindPw.setIncludeFontPadding(false);
            slBody.addView(mTvFindPw, 240, 570, 200, 70);
            slBody.setScale_TextSize(mTvFindPw, 32);
        }
        else if (mLoadType == LoadType.CONNECT)
        {
            mTvJoin = new TextView(getActivity());
            mTvJoin.setText(S.getStringId(getActivity(), "stovelink_ui_button_join"));
            mTvJoin.setGravity(Gravity.CENTER);
            mTvJoin.setTextColor(S.getColorStateList(getActivity(), "selector_text"));
            mTvJoin.setIncludeFontPadding(false);
            // OR-ing UNDERLINE_TEXT_FLAG into the existing flags adds an underline and keeps any
            // paint flags already set.
            mTvJoin.setPaintFlags(mTvJoin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            slBody.addView(mTvJoin, 250, 570, 150, 70);
            slBody.setScale_TextSize(mTvJoin, 32);

        }

        rlBackground.addView(slBody);

        return rlBackground;
    }

    /**
     * drawLayout must run first because it creates the widgets that the following lines use. The
     * prefill runs last, after the fields exist.
     */
    private void layoutInit(FrameLayout v)
    {
        v.setClickable(true);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                StoveUtils.hideKeyboard(getActivity(), v);
            }
        });

        v.addView(drawLayout());

        mBtLogin.setOnClickListener(clickListener);
        if (mTvFindPw != null) mTvFindPw.setOnClickListener(clickListener);
        if (mTvJoin != null) mTvJoin.setOnClickListener(clickListener);

        // Prefilled text goes into freshly created fields, so the same values reappear after every
        // rebuild.
        if (!StoveUtils.isNull(mId)) mEtEmail.setText(mId);
        if (!StoveUtils.isNull(mPassword)) mEtPassword.setText(mPassword);
    }

    /**
     * Dispatches by comparing the clicked view with the current widget fields. Because those
     * fields are replaced on each rebuild, only views from the latest layout match.
     */
    private StoveSingleClickListener clickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v)
        {
            if (v == mBtLogin)
            {
                requestLogin();
            }
            else if (v == mTvBack)
            {
                getActivity().onBackPressed();
            }
            else if (v == mTvJoin)
            {
                // Opens registration in CONNECT mode, replacing the content of the
                // palmple_container view and passing this class name with the replacement.
                RegisterFragment fragment = new RegisterFragment();
                fragment.setLoadType(LoadAccountFragment.LoadType.CONNECT);
                replaceFragment(S.getIdsId(getActivity(), "palmple_container"), fragment, LoadAccountLoginByEmailFragment.class.getName());
            }
            else if (v == mTvFindPw)
            {
                Bundle args = new Bundle();
                // Passes is_visible_email as false to FindPasswordFragment.
                args.putBoolean("is_visible_email", false);

                Fragment fragment = new FindPasswordFragment();
                fragment.setArguments(args);
                replaceFragment(S.getIdsId(getActivity(), "palmple_container"), fragment, LoadAccountLoginByEmailFragment.class.getName());
            }

            // This is a separate if-chain from the one above. The back and close hit areas never
            // equal any view tested there, so at most one action runs per click.
            if(v == mVBack){
                getActivity().onBackPressed();
            }else if(v == mVClose){
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The presenter is created here, before the view exists, and is released in onDestroy.
        mPresenter = new RegisterPresenter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The request id is read again each time the view is created, using the intent's
        // palmple_requestid extra.
        if (getActivity().getIntent() != null)
        {
            mRequestId = getActivity().getIntent().getStringExtra("palmple_requestid");
            StoveLogger.i(TAG, mRequestId);
        }

        FrameLayout fl = new FrameLayout(getActivity());
        layoutInit(fl);
        return fl;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // The cast holds because onCreateView always returns a FrameLayout as this fragment's root
        // view.
        populateViewForOrientation((FrameLayout) getView());
    }

    private void populateViewForOrientation(FrameLayout viewGroup)
    {
        // The old views are removed and a fresh layout is built. Typed input is not carried over;
        // only mId and mPassword are restored.
        viewGroup.removeAllViewsInLayout();
        layoutInit(viewGroup);
    }

    @Override
    public void onDestroy()
    {
        // Releases the presenter, hides the keyboard for the email field and removes any progress
        // bar that may still be showing before calling the parent's onDestroy.
        mPresenter.destroy();
        StoveUtils.hideKeyboard(getActivity(), mEtEmail);
        StoveProgress.destroyProgressBar();
        super.onDestroy();
    }

    /**
     * Does nothing unless both fields are non-empty. The request carries 1 and a mode flag that is
     * 1 for CONNECT and 0 otherwise. The response handler removes the progress bar and then
     * branches on return_code. Several branches call this method again, which re-reads the current
     * field text.
     */
    private void requestLogin()
    {
        String id = mEtEmail.getText().toString();
        String passwd = mEtPassword.getText().toString();

        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(passwd))
        {
            mPresenter.requestLogin(id, passwd, 1, mLoadType == LoadType.CONNECT ? 1 : 0, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response)
                {
                    StoveProgress.destroyProgressBar();

                    // org.json's optInt returns 0 when return_code is missing or not numeric, so
                    // such a response takes the success branch.
                    int returnCode = response.optInt("return_code");
                    String returnMessage = response.optString("return_message");

                    AccountInfo accInfo = null;
                    // account_info is optional. When it is absent accInfo stays null, and each
                    // later use checks for that.
                    JSONObject jsonAccInfo = response.optJSONObject("account_info");
                    if (jsonAccInfo != null)
                    {
                        accInfo = StoveGson.gson.fromJson(jsonAccInfo.toString(), AccountInfo.class);
                    }


                    // Read once here so the dormant and withdrawal alerts can pass the token
                    // along.
                    String accessToken = response.optString("access_token");
                    if (returnCode == 0)
                    {


                        if (mLoadType == LoadType.LOAD)
                        {
                            if (accInfo != null)
                            {
                                // expires_in must be a numeric string. optString yields an empty
                                // string when the key is missing, and Long.parseLong throws on an
                                // empty or non-numeric value.
                                mPresenter.saveLoginInfo(accInfo, Long.parseLong(response.optString("expires_in")), response.optString("access_token"), response.optString("refresh_token"));
                            }

                            // 공지사항 필요유무 체크
                            if (!checkNotice(mRequestId, response))
                            {
                                // This block runs only when checkNotice returns false. The
                                // heartbeat interval is half of expires_in using long division, so
                                // 3601 gives 1800. The assignment is skipped while
                                // STOVE_FLAG_HEARTBEAT_TEST is set.
                                if (!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST)
                                    HeartbeatService.HEART_BEAT_TIME = Math.round(Long.parseLong(response.optString("expires_in")) / 2L);

                                // 비밀번호 변경 체크
                                if (accInfo != null && "N".equals(accInfo.getPwd_policy_yn()))
                                {
                                    // The checks run in priority order. A pwd_policy_yn of "N"
                                    // leads to the password change first, then a
                                    // game_first_play_yn of "Y" leads to the terms screen, and
                                    // only otherwise is the login reported as successful.
                                    listener.onReceive(mRequestId, "com.palmple.action.CHANGE_PASSWD", null);
                                }
                                else if (accInfo != null && "Y".equals(accInfo.getGame_first_play_yn()))
                                {
                                    // 약관보고 함
                                    listener.onReceive(mRequestId, "com.palmple.action.TERMS", null);
                                }
                                else
                                {
                                    // Reports a successful login with an empty string, the
                                    // server's code and message, and the parsed account info.
                                    notifyLogin(getContext(), true, "", returnCode, returnMessage, accInfo);
                                }
                            }
                        }
                        else if (mLoadType == LoadType.CONNECT)
                        {
                            // 이송 계정 정보를 저장
                            mPresenter.saveTransferInfo(response);

                            // The transfer data from the login response is saved before the
                            // transfer request is sent, and the nested handler works on the
                            // transfer response alone.
                            mPresenter.requestTransfer(new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response)
                                {
                                    StoveProgress.destroyProgressBar();

                                    // A code of 0 means the transfer succeeded, 13004 means the
                                    // account already exists and is answered with a game list, and
                                    // any other code shows the server message.
                                    int iRet = response.optInt("return_code");

                                    if (iRet == 0)
                                    {
                                        // The current Stove account is updated in place with the
                                        // member id and account type from the transfer account and
                                        // the new tokens. saveLoginInfo then stores it and returns
                                        // the LoginInfo that the dialog later reports.
                                        AccountInfo accountInfo = Stove.getAccountInfo();
                                        AccountInfo transferAccountInfo = StoveTransfer.getInstance().getAccountInfo();

                                        String gameAccToken = response.optString("game_access_token");
                                        String accToken = response.optString("access_token");
                                        String refreshToken = response.optString("refresh_token");

                                        accountInfo.setMember_id(StoveTransfer.getInstance().getAccountInfo().getMember_id());
                                        accountInfo.setGame_access_token(gameAccToken);
                                        accountInfo.setRefresh_token(refreshToken);
                                        accountInfo.setAccount_type(transferAccountInfo.getAccount_type());
                                        final LoginInfo loginInfo = mPresenter.saveLoginInfo(accountInfo, Long.parseLong(response.optString("expires_in")), accToken, refreshToken);

                                        // 게스트 리프레시 토큰 삭제
                                        StoveFile.removeGuestRefreshToken();

                                        // Runs after the guest refresh token is removed, and
                                        // clears the online token held by FeedBridge.
                                        FeedBridge.getInstance().removeOnlineToken(getContext());

                                        // The message is built from a base string, then a newline
                                        // and the game names joined with ", ". For example, games
                                        // A and B give "base\nA, B". With no game_list only the
                                        // base string is shown.
                                        StringBuffer sbMsg = new StringBuffer();
                                        sbMsg.append(S.getString(getContext(), "stovelink_alert_notice_all_game_link"));
                                        JSONArray gameInfoList = response.optJSONArray("game_list");

                                        if (gameInfoList != null)
                                        {
                                            sbMsg.append("\n");
                                            for (int i = 0; i < gameInfoList.length(); i++)
                                            {
                                                JSONObject gameInfo = gameInfoList.optJSONObject(i);

                                                // A separator is written before every entry except
                                                // the first, so there is no trailing comma.
                                                if (i != 0) sbMsg.append(", ");
                                                sbMsg.append(gameInfo.optString("game_nm"));
                                            }
                                        }

                                        // Captured as final so the dialog's click handler can read
                                        // it after this method returns.
                                        final String gameFirstPlayYn = response.optString("game_first_play_yn");

                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setMessage(sbMsg.toString());
                                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                // A value of "Y" routes to the terms screen with an
                                                // empty request id. Otherwise the register success
                                                // is broadcast, a toast is shown and the fragment
                                                // finishes, but only while the activity is still
                                                // alive.
                                                if ("Y".equals(gameFirstPlayYn))
                                                {
                                                    listener.onReceive("","com.palmple.action.TERMS",null);
                                                }
                                                else
                                                {
                                                    StoveNotifier.notifyRegister(new RegisterModel("", 0, "Success", loginInfo));

                                                    StoveToast.showToast(getActivity(), "Success!");

                                                    if (getActivity() != null && !getActivity().isFinishing())
                                                    {
                                                        finish();
                                                    }
                                                }
                                            }
                                        });
                                        // The dialog cannot be cancelled, so pressing OK is the
                                        // only way to continue the flow.
                                        builder.setCancelable(false);
                                        builder.show();

                                    }
                                    else if (13004 == iRet)
                                    {
                                        // Builds the game list the same way as the success case,
                                        // but starts from the existing-account notice.
                                        StringBuffer sbMsg = new StringBuffer();
                                        sbMsg.append(S.getString(getContext(), "stovelink_alert_notice_exist_account"));

                                        JSONArray gameInfoList = response.optJSONArray("game_list");

                                        if (gameInfoList != null)
                                        {
                                            sbMsg.append("\n");
                                            for (int i = 0; i < gameInfoList.length(); i++)
                                            {
                                                JSONObject gameInfo = gameInfoList.optJSONObject(i);

                                                if (i != 0) sbMsg.append(", ");
                                                sbMsg.append(gameInfo.optString("game_nm"));
                                            }
                                        }

                                        StoveUtils.showAlert(getActivity(), "", sbMsg.toString());
                                    }
                                    else
                                    {
                                        StoveUtils.showAlert(getActivity(), "", response.optString("return_message"));
                                    }
                                }
                            });
                        }
                    }
                    else if (returnCode == 11239)
                    {
                        // Code 11239: the member number defaults to -1 when no account info came
                        // back. If the account is woken, requestLogin retries with the current
                        // field text.
                        long mbrNo = -1;
                        if (accInfo != null)
                            mbrNo = accInfo.getMember_no();
                        StoveUtils.showSleepAccountAlert(getActivity(), mbrNo, accessToken, false, LoadAccountLoginByEmailFragment.this.mRequestId, new StoveUtils.OnSleepAccountListener()
                        {
                            @Override
                            public void onAwake(boolean isAwake)
                            {
                                if (isAwake)
                                {
                                    requestLogin();
                                }
                            }
                        });
                    }
                    else if (returnCode == 10172)
                    {
                        // Code 10172: the withdrawal date goes to the alert. Cancelling the
                        // withdrawal retries the login, while choosing a manual login signs out of
                        // Facebook, initializing the Facebook SDK first if it is not yet
                        // initialized.
                        long mbrNo = -1;
                        if (accInfo != null)
                            mbrNo = accInfo.getMember_no();
                        String withdrawalDt = response.optString("withdrawal_dt");
                        StoveUtils.showUnregisterAccountAlert(getActivity(), mbrNo, accessToken, LoadAccountLoginByEmailFragment.this.mRequestId, withdrawalDt, new StoveUtils.OnUnregistAccountListener()
                        {
                            @Override
                            public void onUnregistCancel(boolean isCancel)
                            {
                                if (isCancel)
                                {
                                    requestLogin();
                                }
                            }

                            @Override
                            public void onUnregistCancelByUser()
                            {
                            }

                            @Override
                            public void onUnregistManualLogin()
                            {
                                if (!FacebookSdk.isInitialized())
                                {
                                    FacebookSdk.sdkInitialize(getActivity());
                                }

                                LoginManager loginManager = LoginManager.getInstance();

                                if (loginManager != null)
                                {
                                    loginManager.logOut();
                                }
                            }
                        });
                    }
                    else if (returnCode == 10102)
                    {
                        // Code 10102 shows a fixed localized mismatch message in place of the
                        // server's message.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(S.getString(getActivity(), "login_alert_error_mismatch_logininfo"));
                        builder.setCancelable(false);
                        builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.dismiss();
                            }
                        });

                        builder.show();
                    }
                    else if (returnCode == 10122)
                    {
                        // Code 10122 shows a punishment message chosen by the load type.
                        if (mLoadType == LoadType.LOAD)
                        {
                            StoveUtils.showAlert(getActivity(), "", S.getString(getActivity(), "stoveload_alert_error_punish"));
                        }
                        else
                        {
                            StoveUtils.showAlert(getActivity(), "", S.getString(getActivity(), "stovelink_alert_error_punish"));
                        }
                    }
                    else
                    {
                        // Any other code shows the server's return_message in a dialog that cannot
                        // be cancelled.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(returnMessage);
                        builder.setCancelable(false);
                        builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.dismiss();
                            }
                        });

                        builder.show();
                    }
                }
            }, null);
        }
    }
}
