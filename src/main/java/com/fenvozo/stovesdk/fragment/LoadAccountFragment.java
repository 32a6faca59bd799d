/*
 * Shows a login-choice screen with email, Facebook and Google buttons, in one of two modes: LOAD
 * signs into an account, and CONNECT links the current account through a transfer. layoutInit sets
 * up the presenter for the mode and draws the screen. Button clicks either open the email fragment
 * or start a presenter social login, which reports back through OnResult. In LOAD mode OnResult
 * saves the login and sends the user to a password change, the terms screen or a login
 * notification. In CONNECT mode it saves transfer info, requests the transfer, then merges the
 * returned tokens into the current account and shows a dialog listing the linked games.
 */
package com.fenvozo.stovesdk.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.fenvozo.stovesdk.api.StoveSdk;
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
import com.fenvozo.stovesdkcore.presenter.SocialLoginPresenter;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnSocialLoginListener so the presenter's Facebook and Google logins deliver their
 * responses to OnResult.
 */
public class LoadAccountFragment extends StoveCoreFragment implements SocialLoginPresenter.OnSocialLoginListener {

    private final String TAG = getClass().getSimpleName();

    public enum LoadType {CONNECT, LOAD}

    /**
     * Request code matched in onRequestPermissionsResult; only results carrying it can retry the
     * Google login.
     */
    public static final int REQUEST_PERMISSION_GET_ACCOUNT = 103;

    /**
     * Defaults to LOAD. The layout texts, the presenter setup in layoutInit and the branch in
     * OnResult all read it, so set it before the view is created.
     */
    private LoadType mLoadType = LoadType.LOAD;

    /**
     * Set in onAttach and nulled in onDestroy; all layout building and alert text lookups go
     * through it.
     */
    private Context mContext;

    private ImageView mIvLogo;

    private TextView mTvEmail;
    private TextView mTvFacebook;
    private TextView mTvGoogle;

    private ImageButton mBtEmail;
    private ImageButton mBtFacebook;
    private ImageButton mBtGoogle;
    private ImageButton mIbBack;
    private ImageButton mIbClose;

    /**
     * Created in onCreate and released in onDestroy; runs the social logins and saves login and
     * transfer data for this fragment.
     */
    private SocialLoginPresenter mPresenter;

    public LoadAccountFragment() {
    }

    /**
     * Call before the view is created; a later change does not redraw the texts or redo the
     * presenter setup.
     */
    public void setLoadType(LoadType type) {
        mLoadType = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before onCreateView, because layoutInit configures it before anything is
        // drawn.
        mPresenter = new SocialLoginPresenter(getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole screen is built in code on a plain FrameLayout rather than inflated from a
        // layout resource.
        FrameLayout flBaseLayout = new FrameLayout(mContext);
        this.layoutInit(flBaseLayout);
        return flBaseLayout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes results to the presenter first, so login flows it started from this fragment can
        // complete.
        mPresenter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Positions everything on a 660 by 660 design grid inside ScalableLayout, and thisTopY
     * accumulates the vertical position of the body rows.
     */
    private RelativeLayout drawLayout() {
        float thisTopY = 0;
        int baseWidth = 660;
        int baseHeight = 660;
        RelativeLayout rlBackground;

        rlBackground = new RelativeLayout(mContext);
        // The background takes clicks so that a tap on empty space hides the soft keyboard.
        rlBackground.setClickable(true);
        rlBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoveUtils.hideKeyboard(mContext, v);
            }
        });
        setHomeLayoutSize(rlBackground);
        rlBackground.setBackgroundColor(Color.WHITE);

        ScalableLayout slBody = new ScalableLayout(mContext, baseWidth, baseHeight);

        // The header row uses a fixed y of 0, so this 22 only shifts the later rows: logo at 172,
        // guide at 302, buttons at 387.
        thisTopY += 22;
        mIbBack = new ImageButton(mContext);
        mIbBack.setImageResource(S.getDrawableId(mContext, "navi_back_def"));
        mIbBack.setBackgroundColor(Color.TRANSPARENT);
        mIbBack.setOnClickListener(onClickListener);
        slBody.addView(mIbBack, 0.0f, 0.0f, 110, 75);

        mIbClose = new ImageButton(mContext);
        mIbClose.setImageResource(S.getDrawableId(mContext, "navi_close_def"));
        mIbClose.setBackgroundColor(Color.TRANSPARENT);
        mIbClose.setOnClickListener(onClickListener);
        // 660 - 110 = 550, which puts the 110-wide close button flush with the right edge.
        slBody.addView(mIbClose, 660 - 110, 0.0f, 110, 75);

        TextView tvTitle = new TextView(mContext);
        tvTitle.setText(mLoadType == LoadType.LOAD ? S.getStringId(getContext(), "setting_ui_button_stoveload") : S.getStringId(getContext(), "setting_ui_button_stovelink"));
        tvTitle.setMaxLines(1);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
        tvTitle.setGravity(Gravity.CENTER);
        // Spans x 100 to 560, between the back and close buttons.
        slBody.addView(tvTitle, 100, 0.0f, 460, 75);
        slBody.setScale_TextSize(tvTitle, 32);

        View vLine = new View(mContext);
        vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
        // A 2-unit divider at y 80, just below the 75-high header row.
        slBody.addView(vLine, 0, 80, 660, 2);


        // 중간 이미지
        thisTopY += 150;

        mIvLogo = new ImageView(mContext);
        mIvLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mIvLogo.setImageResource(S.getDrawableId(mContext, "img_logo"));
        slBody.addView(mIvLogo, 0, thisTopY, 660, 60);

        thisTopY += 130;

        TextView tvGuide = new TextView(mContext);
        tvGuide.setText(mLoadType == LoadType.LOAD ? S.getStringId(getContext(), "stoveload_ui_label_select_info") : S.getStringId(getContext(), "stovelink_ui_label_select_info"));
        tvGuide.setTextColor(S.getColor(mContext, "C_333333"));
        tvGuide.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        tvGuide.setPaintFlags(tvGuide.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        slBody.addView(tvGuide, 30, thisTopY, 600, 120);
        slBody.setScale_TextSize(tvGuide, 28);

        int size = 132;
        int labelWidth = 180;
        // centers each label under its button
        float labelOffsetX = (float) ((size - labelWidth) * 0.5);
        // 132 + 10 = 142, so labels start 10 units below the bottom of the buttons: at 387 + 142 =
        // 529 and ending at 589.
        float topY = size + 10;
        float startX = 80;
        // Buttons land at x 80, 262 and 444; the last ends at 576, leaving 84 units on the right
        // against 80 on the left.
        float spaceX = 182;

        thisTopY += 85;

        mBtEmail = new ImageButton(mContext);
        mBtEmail.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mBtEmail.setBackgroundResource(S.getDrawableId(getContext(), "btn_email"));
        slBody.addView(mBtEmail, startX, thisTopY, size, size);

        mTvEmail = new TextView(mContext);
        mTvEmail.setText(mLoadType == LoadType.LOAD ? S.getStringId(getContext(), "stoveload_ui_button_email") : S.getStringId(getContext(), "stovelink_ui_button_email"));
        mTvEmail.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        mTvEmail.setTextColor(S.getColor(mContext, "C_333333"));
        slBody.addView(mTvEmail, startX + labelOffsetX, thisTopY + topY, labelWidth, 60);
        slBody.setScale_TextSize(mTvEmail, 26);

        startX += spaceX;

        mBtFacebook = new ImageButton(mContext);
        mBtFacebook.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mBtFacebook.setBackgroundResource(S.getDrawableId(getContext(), "btn_facebook"));
        slBody.addView(mBtFacebook, startX, thisTopY, size, size);

        mTvFacebook = new TextView(mContext);
        mTvFacebook.setText(mLoadType == LoadType.LOAD ? S.getStringId(getContext(), "stoveload_ui_button_facebook") : S.getStringId(getContext(), "stovelink_ui_button_facebook"));
        mTvFacebook.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        mTvFacebook.setTextColor(S.getColor(mContext, "C_333333"));
        slBody.addView(mTvFacebook, startX + labelOffsetX, thisTopY + topY, labelWidth, 60);
        slBody.setScale_TextSize(mTvFacebook, 26);

        startX += spaceX;

        mBtGoogle = new ImageButton(mContext);
        mBtGoogle.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mBtGoogle.setBackgroundResource(S.getDrawableId(getContext(), "btn_google"));
        slBody.addView(mBtGoogle, startX, thisTopY, size, size);

        mTvGoogle = new TextView(mContext);
        mTvGoogle.setText(mLoadType == LoadType.LOAD ? S.getStringId(getContext(), "stoveload_ui_button_google") : S.getStringId(getContext(), "stovelink_ui_button_google"));
        mTvGoogle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        mTvGoogle.setTextColor(S.getColor(mContext, "C_333333"));
        slBody.addView(mTvGoogle, startX + labelOffsetX, thisTopY + topY, labelWidth, 60);
        slBody.setScale_TextSize(mTvGoogle, 26);

        rlBackground.addView(slBody);
        return rlBackground;
    }

    /**
     * The button listeners are attached only after drawLayout, because the buttons are created
     * there.
     */
    private void layoutInit(FrameLayout v) {

        // CONNECT turns on transfer mode in the presenter, while LOAD turns off auto-join; these
        // flags must be set before any login starts.
        if (mLoadType == LoadType.CONNECT) {
            mPresenter.setTransfer(true);
        } else {
            mPresenter.setAutoJoin(false);
        }

        v.addView(drawLayout());

        mBtEmail.setOnClickListener(onClickListener);
        mBtFacebook.setOnClickListener(onClickListener);
        mBtGoogle.setOnClickListener(onClickListener);
    }

    /**
     * One listener is shared by five views, and it picks the action by comparing the clicked
     * view's identity with each field.
     */
    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {

        @Override
        public void onSingleClick(View v) {
            if (v == mIbBack) {
                ((Activity) mContext).onBackPressed();
            } else if (v == mIbClose){
                finish();
            } else if (v == mBtEmail) {
                // Replaces this screen in the container with the email fragment in the same mode;
                // adding it to the back stack lets Back return here.
                LoadAccountLoginByEmailFragment fragment = new LoadAccountLoginByEmailFragment();
                fragment.setLoadType(mLoadType);
                getFragmentManager()
                        .beginTransaction()
                        .replace(S.getIdsId(getActivity(), "palmple_container"), fragment, LoadAccountLoginByEmailFragment.TAG)
                        .addToBackStack(TAG)
                        .commit();
            } else if (v == mBtFacebook) {
                // Passing this fragment as the listener routes the Facebook result to OnResult,
                // where mLoadType decides what happens next.
                mPresenter.loginByFacebook("", LoadAccountFragment.this);
            } else if (v == mBtGoogle) {
                mPresenter.loginByGoogle("", LoadAccountFragment.this);
            }
        }
    };

    /**
     * Only the GET_ACCOUNTS entry matters: if it was denied, the contact permission dialog is
     * shown; if granted, the Google login is started again. Any other permission in the arrays is
     * ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_GET_ACCOUNT) {
            for (int i = 0; i < grantResults.length; i++) {
                if (Manifest.permission.GET_ACCOUNTS.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    StoveSdk.getInstance().showNeedContactPermissionDialog(getActivity(), null);
                } else if (Manifest.permission.GET_ACCOUNTS.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    mPresenter.loginByGoogle("", LoadAccountFragment.this);
                }

            }
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the context and destroying the presenter ends this fragment's hold on the
        // activity.
        mContext = null;
        mPresenter.destroy();
        super.onDestroy();
    }

    /**
     * Only return_code 0 is acted on; any other code leaves the screen as it is. optInt yields 0
     * for a missing key, so a response without return_code follows the success path.
     */
    @Override
    public void OnResult(JSONObject response) {
        int returnCode = response.optInt("return_code");
        if (returnCode == 0) {

            String accessToken = response.optString("access_token");

            AccountInfo accInfo = null;
            // account_info is parsed with Gson only when present; otherwise accInfo stays null.
            JSONObject jsonAccInfo = response.optJSONObject("account_info");
            if (jsonAccInfo != null) {
                accInfo = StoveGson.gson.fromJson(jsonAccInfo.toString(), AccountInfo.class);
            }

            if (this.mLoadType == LoadType.LOAD) {
                // Stores the account along with its expiry, access token and refresh token before
                // any follow-up screen is chosen.
                mPresenter.saveLoginInfo(accInfo, Long.parseLong(response.optString("expires_in")), accessToken, response.optString("refresh_token"));

                // When checkNotice returns true, the flow stops here and none of the routing below
                // runs.
                if (!checkNotice("", response)) {
                    if (!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST) {
                        // Sets the heartbeat to half the token lifetime using long division, so
                        // expires_in "3600" gives 1800 and "3599" gives 1799. This is skipped when
                        // the heartbeat test flag is on.
                        HeartbeatService.HEART_BEAT_TIME = Math.round(((Long.parseLong(response.optString("expires_in")) / 2)));
                    }

                    // The password policy is checked before the first play flag, so a user who
                    // needs both sees the password change first.
                    if ("N".equals(accInfo.getPwd_policy_yn())) {
                        listener.onReceive("", "com.palmple.action.CHANGE_PASSWD", null);
                    } else if ("Y".equals(accInfo.getGame_first_play_yn())) {
                        listener.onReceive("", "com.palmple.action.TERMS", null);
                    } else {
                        //callback 전송
                        notifyLogin(getContext(), true, "", returnCode, "Success", Stove.getAccountInfo());
                    }
                }
            } else if (this.mLoadType == LoadType.CONNECT) {

                // The response is saved as transfer data first, because the transfer request and
                // its callback read the transfer account from StoveTransfer.
                mPresenter.saveTransferInfo(response);

                // 트렌스퍼 데이터 호출
                mPresenter.requestTransfer(new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The progress bar is removed before the code is checked, so it closes on
                        // success and on every failure.
                        StoveProgress.destroyProgressBar();

                        int returnCode = response.optInt("return_code");
                        if (returnCode == 0) {

                            AccountInfo accountInfo = Stove.getAccountInfo();
                            AccountInfo transAccountInfo = StoveTransfer.getInstance().getAccountInfo();
                            String gameAccessToken = response.optString("game_access_token");
                            String accessToken = response.optString("access_token");
                            String refreshToken = response.optString("refresh_token");

                            // The current account takes the member id and account type of the
                            // transfer account plus the new game and refresh tokens. It is then
                            // saved with the new access token and expiry.
                            accountInfo.setMember_id(StoveTransfer.getInstance().getAccountInfo().getMember_id());
                            accountInfo.setGame_access_token(gameAccessToken);
                            accountInfo.setRefresh_token(refreshToken);
                            accountInfo.setAccount_type(transAccountInfo.getAccount_type());

                            final LoginInfo loginInfo = mPresenter.saveLoginInfo(accountInfo, Long.parseLong(response.optString("expires_in")), accessToken, refreshToken);

                            // After a link, the guest refresh token and the online token are both
                            // removed.
                            StoveFile.removeGuestRefreshToken();
                            FeedBridge.getInstance().removeOnlineToken(getContext());

                            StringBuffer sbMsg = new StringBuffer();
                            sbMsg.append(S.getString(mContext, "stovelink_alert_notice_all_game_link"));

                            // The message is the link notice, then a newline and the game names
                            // joined by ", "; for example, games A and B give "notice\nA, B". If
                            // there is no game_list, the message is only the notice.
                            JSONArray games = response.optJSONArray("game_list");
                            if (games != null) {
                                sbMsg.append("\n");
                                for (int i = 0; i < games.length(); i++) {
                                    JSONObject gameInfo = games.optJSONObject(i);
                                    if (i != 0) {
                                        sbMsg.append(", ");
                                    }

                                    sbMsg.append(gameInfo.optString("game_nm"));

                                }
                            }

                            // Kept final so the dialog's click handler can read it after this
                            // callback returns.
                            final String gameFirstPlayYn = response.optString("game_first_play_yn");

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(sbMsg.toString());
                            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A first play of "Y" leads to the terms action. Otherwise it
                                    // reports the registration with the saved login, shows a
                                    // toast, and closes the screen only if the activity is still
                                    // running.
                                    if ("Y".equals(gameFirstPlayYn)) {
                                        listener.onReceive("", "com.palmple.action.TERMS", null);
                                    } else {
                                        StoveNotifier.notifyRegister(new RegisterModel("", 0, "Success", loginInfo));
                                        StoveToast.showToast(getActivity(), "Success!");

                                        if (getActivity() != null && !getActivity().isFinishing()) {
                                            finish();
                                        }
                                    }
                                }
                            });
                            // Without a cancel option, OK is the only way to dismiss the dialog
                            // and continue the flow.
                            builder.setCancelable(false);
                            builder.show();
                        } else if (13004 == returnCode) {

                            // Return code 13004 gets a different notice, built with the same game
                            // list format as the success message.
                            StringBuffer sbMsg = new StringBuffer();
                            sbMsg.append(S.getString(mContext, "stovelink_alert_notice_exist_account"));

                            JSONArray games = response.optJSONArray("game_list");
                            if (games != null) {
                                sbMsg.append("\n");
                                for (int i = 0; i < games.length(); i++) {
                                    JSONObject gameInfo = games.optJSONObject(i);
                                    if (i != 0) {
                                        sbMsg.append(", ");
                                    }

                                    sbMsg.append(gameInfo.optString("game_nm"));
                                }
                            }

                            StoveUtils.showAlert(getActivity(), "", sbMsg.toString());
                        } else {
                            // Any other code shows the server's return_message as it stands.
                            StoveUtils.showAlert(getActivity(), "", response.optString("return_message"));
                        }
                    }
                });
            }
        }
    }

}
