/*
 * Shows a quick-login popup that lists the accounts kept in recentLoginList and signs in again
 * with a stored refresh token when a row is tapped. onCreateView reads the request id from the
 * host activity's intent and builds either a landscape or a portrait layout into a bare
 * FrameLayout. The same build runs again from onConfigurationChanged, so llRecentList and
 * tvOtherLogin are re-created on each build. requestLogin sends the token through the
 * LoginPresenter made in onCreate and branches on the server's return_code: it finishes the login,
 * shows an account-state or error dialog, or hands off through listener. Deleting the last stored
 * account, or choosing another email, replaces this fragment with StartFragment.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveLoginInfoManager;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.presenter.LoginPresenter;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The recent-account list must be set through setRecentLoginList before the view is created,
 * because both layout builders and setLayoutSize call size() on it.
 */
public class EasyLoginFragment extends StoveCoreFragment {

    private final String                TAG                 = "EasyLoginFragment";

    /**
     * The list is kept as passed and read later by the layout builders; callers in this file pass
     * the result of StoveLoginInfoManager.getRecentLoginInfo.
     */
    public void setRecentLoginList(ArrayList<AccountInfo> _recentLoginList) {
        recentLoginList = _recentLoginList;
    }

    /**
     * Rows are drawn from the last element to the first, so the entry at the highest index ends up
     * at the top of the popup.
     */
    private ArrayList<AccountInfo>      recentLoginList;    // 최근로그인정보
    private LinearLayout                llRecentList;

    /**
     * Root container returned from onCreateView; getView() later hands this same FrameLayout to
     * populateViewForOrientation.
     */
    private FrameLayout                 inflateView;

    /**
     * Re-created by each layout build and always routes to StartFragment.
     */
    private TextView                    tvOtherLogin;

    /**
     * Read in onCreateView and passed along with every outcome of requestLogin so the receiver can
     * match it to the request.
     */
    private String                      requestId;

    /**
     * Created in onCreate and released in onDestroy; requestLogin relies on it existing while the
     * popup is on screen.
     */
    private LoginPresenter mPresenter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here rather than in onCreateView so the same presenter survives the layout rebuild
        // on rotation.
        mPresenter = new LoginPresenter(getActivity());
    }

    /**
     * Sizes the popup box from the real screen pixels and centers it in the FrameLayout root.
     */
    private void setLayoutSize(RelativeLayout view, boolean isLandscape) {
        FrameLayout.LayoutParams lp = null;
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int viewHeight = 0;
        int viewWidth = 0;

        if (isLandscape) {
            // Landscape keeps 70% of the screen height and makes the box twice as wide, e.g. 1080
            // px tall gives 1080 - 324 = 756 high and 1512 wide.
            viewHeight = (int) (metrics.heightPixels - metrics.heightPixels * 0.30);
            viewWidth = viewHeight * 2;
        } else {
            // Portrait keeps 90% of the width and grows the height with the number of rows, e.g.
            // 1080 px wide gives 972, then 972, 1117 or 1263 high for one, two, or three or more
            // accounts.
            viewWidth = (int) (metrics.widthPixels - metrics.widthPixels * 0.10);
            int size = recentLoginList.size();
            if(size == 1){
                viewHeight = viewWidth * 1;
            }else if(size == 2){
                viewHeight = (int) (viewWidth * 1.15);
            }else{
                viewHeight = (int) (viewWidth * 1.3);
            }
        }

        lp = new FrameLayout.LayoutParams(viewWidth, viewHeight, Gravity.CENTER);
        view.setLayoutParams(lp);
    }

    /**
     * Builds the two-column landscape popup: logo and titles on the left, the account list and
     * delete buttons on the right, and the another-email link across the bottom.
     */
    private RelativeLayout drawLandscapeLayout() {
        RelativeLayout rlBackground = new RelativeLayout(getActivity());
        setLayoutSize(rlBackground, true);
        rlBackground.setBackgroundResource(S.getDrawableId(getActivity(), "popup_box"));

        // Positions and sizes passed to slBody.addView below use the 1100 by 550 base given here,
        // so the left column spans x 30 to 560 and the list starts at x 575.
        ScalableLayout slBody = new ScalableLayout(getActivity(), 1100, 550);

        // 로고
        ImageView ivLogo = new ImageView(getActivity());
        ivLogo.setBackgroundResource(S.getDrawableId(getActivity(), "easy_login_logo"));
        slBody.addView(ivLogo, 240, 115, 135, 120);

        // 계정을 선택해 로그인 텍스트
        TextView tvTitle = new TextView(getActivity());
        tvTitle.setText(S.getStringId(getActivity(), "simplelogin_ui_label_main"));
        tvTitle.setTextColor(S.getColor(getActivity(), "C_ff5000"));
        tvTitle.setGravity(Gravity.CENTER);
        slBody.addView(tvTitle, 30, 250, 530, 120);
        slBody.setScale_TextSize(tvTitle, 45);

        TextView tvSub = new TextView(getActivity());
        tvSub.setText(S.getStringId(getActivity(), "simplelogin_ui_label_sub"));
        tvSub.setTextColor(S.getColor(getActivity(), "C_888888"));
        tvSub.setGravity(Gravity.CENTER);
        slBody.addView(tvSub, 30, 330, 530, 120);
        slBody.setScale_TextSize(tvSub, 30);

        llRecentList = new LinearLayout(getActivity());
        llRecentList.setOrientation(LinearLayout.VERTICAL);
        llRecentList.setGravity(Gravity.CENTER);
        // The list area has a fixed 370-unit height whatever the number of accounts, unlike the
        // portrait layout.
        slBody.addView(llRecentList, 575, 60, 480, 370);
        // Counting down from size() to 1 and reading index i - 1 puts the last list entry first;
        // with three accounts the rows hold indices 2, 1 and 0.
        for (int i = recentLoginList.size(); i > 0; i--) {
            ScalableLayout slAccount = new ScalableLayout(getActivity(), 480, 105);
            slAccount.setClickable(true);
            // The AccountInfo travels on the row's tag, so the click handler reads it back from
            // the clicked view instead of capturing the loop index.
            slAccount.setTag(recentLoginList.get(i - 1));
            slAccount.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AccountInfo accInfo = (AccountInfo)v.getTag();
                    requestLogin(accInfo, v);
                }
            });
            slAccount.setBackgroundResource(S.getDrawableId(getActivity(), "easy_login_box"));

            // 이메일
            TextView tvEmail = new TextView(getActivity());
            tvEmail.setMaxLines(1);
            tvEmail.setSingleLine(true);
            tvEmail.setGravity(Gravity.CENTER_VERTICAL);
            tvEmail.setEllipsize(TextUtils.TruncateAt.END);
            tvEmail.setIncludeFontPadding(false);
            tvEmail.setTextColor(Color.WHITE);
            tvEmail.setPadding(30, 0, 0, 0);
            tvEmail.setText(recentLoginList.get(i - 1).getMemberId());
            slAccount.addView(tvEmail, 0, 0, 380, 105);
            slAccount.setScale_TextSize(tvEmail, 38);

            Button btnDel = new Button(getActivity());
            btnDel.setBackgroundResource(S.getDrawableId(getActivity(), "easy_login_delete"));
            // The delete button carries the same AccountInfo as its row so the confirm handler can
            // remove that entry from storage.
            btnDel.setTag(recentLoginList.get(i - 1));
            btnDel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setMessage(S.getString(getActivity(), "simplelogin_alert_notice_activate"));
                    builder.setCancelable(false);

                    builder.setPositiveButton(S
                                    .getStringId(getActivity(),
                                            "simplelogin_alert_notice_activate_button_confirm"),
                            new DialogInterface.OnClickListener() {
                                // In landscape, confirming a delete only removes the stored entry
                                // and the row's view; the popup is rebuilt only when nothing is
                                // left, by switching to StartFragment.
                                public void onClick(DialogInterface dialog, int id) {
                                    // delete 버튼 누른 계정 지우기
                                    StoveLoginInfoManager.removeRecentLoginInfo(getActivity(),
                                            (AccountInfo) v.getTag());

                                    // layout에서 지우기
                                    llRecentList.removeView((ScalableLayout)v.getParent());

                                    if (StoveLoginInfoManager
                                            .getRecentLoginInfo(getActivity()).size() == 0)
                                        replaceFragment(S.getIdsId(getActivity(), "palmple_container"), new StartFragment());
                                }
                            }).setNegativeButton(
                            S.getStringId(getActivity(), "simplelogin_alert_notice_activate_button_cancel"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }
            });
            slAccount.addView(btnDel, 395, 25, 55, 55);


            // 계정 추가, 마지막 계정 뒤에는 간격을 넣지 않음
            llRecentList.addView(slAccount);
            // For three accounts this yields row, spacer, row, spacer, row: two 20-unit spacers
            // between three 105-unit rows.
            if (i == 1)
                break;
            ScalableLayout sldummy = new ScalableLayout(getActivity(), 480, 20);
            llRecentList.addView(sldummy);
        }


        // 다른 이메일로 로그인
        tvOtherLogin = new TextView(getActivity());

        tvOtherLogin.setText(S.getStringId(getActivity(),"simplelogin_ui_button_anotheremail"));

        tvOtherLogin.setTextColor(S.getColor(getActivity(), "C_ff5000"));

        tvOtherLogin.setClickable(true);

        tvOtherLogin.setGravity(Gravity.CENTER);

        slBody.addView(tvOtherLogin, 0, 422, 1100, 120);
        slBody.setScale_TextSize(tvOtherLogin, 35);

        // Choosing another email leaves the stored accounts untouched and only swaps in
        // StartFragment.
        tvOtherLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(S.getIdsId(getActivity(), "palmple_container"), new StartFragment());
            }
        });

        rlBackground.addView(slBody);

        return rlBackground;
    }

    /**
     * Re-logs in with the account's refresh token; v is the tapped row, kept so retries and the
     * token-error cleanup can read its AccountInfo tag again.
     */
    private void requestLogin(final AccountInfo accInfo, final View v) {
        mPresenter.requestAutologin(accInfo.getRefresh_token(), false, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The progress bar is closed before any branch runs, so each outcome below,
                // including a dialog, starts with it gone.
                StoveProgress.destroyProgressBar();
                // optInt yields 0 when return_code is absent, which sends such a response down the
                // success branch.
                int returnCode = response.optInt("return_code");
                String returnMessage = response.optString("return_message");
                AccountInfo accInfo = null;

                // account_info is optional; when it is missing accInfo stays null and the success
                // branch does nothing.
                JSONObject jsonAccInfo = response.optJSONObject("account_info");
                if(jsonAccInfo != null){
                    accInfo = StoveGson.gson.fromJson(jsonAccInfo.toString(), AccountInfo.class);
                }

                if (returnCode == 0) {
                    if (accInfo != null) {
                        // expires_in must be a numeric string here, since Long.parseLong throws
                        // NumberFormatException on an empty or non-numeric value.
                        mPresenter.saveLoginInfo(accInfo, Long.parseLong(response.optString("expires_in")), response.optString("access_token"),
                                response.optString("refresh_token"));


                        // The routing below runs only when checkNotice returns false; a password
                        // policy of "N" is checked before a first play of "Y", and only when
                        // neither applies is the login reported through notifyLogin.
                        if (!checkNotice(requestId, response)) {
                            if ("N".equals(accInfo.getPwd_policy_yn())) {
                                listener.onReceive(requestId, "com.palmple.action.CHANGE_PASSWD", null);
                            } else if ("Y".equals(accInfo.getGame_first_play_yn())) {
                                listener.onReceive(requestId, "com.palmple.action.TERMS", null);
                            } else {
                                notifyLogin(getActivity(), requestId, returnCode, returnMessage, accInfo);
                            }
                        }
                    }
                }else if(returnCode == 11239){
                    if(accInfo != null){
                        Stove.setAccountInfo(accInfo);
                    }
                    if(!TextUtils.isEmpty(response.optString("access_token"))){
                        Stove.setAccessToken(getContext(), response.optString("access_token"));
                    }
                    StoveUtils.showSleepAccountAlert(getActivity(),
                            Stove.getMemberNo(), Stove.getAccessToken(getContext()),
                            false, requestId, new StoveUtils.OnSleepAccountListener() {
                                @Override
                                public void onAwake(boolean isAwake) {
                                    // The account is read again from the row's tag, and a
                                    // successful wake-up repeats the whole login for that same
                                    // account.
                                    final AccountInfo accInfo = (AccountInfo)v.getTag();
                                    if(isAwake){
                                        requestLogin(accInfo, v);
                                    }
                                }
                            });
                }else if(returnCode == 10172){
                    // This branch stores access_token even when it is empty, unlike the
                    // sleeping-account branch, which checks it first.
                    Stove.setAccessToken(getActivity(), response.optString("access_token"));
                    final String withdrawalDt = response.optString("withdrawal_dt");
                    // Only a successful cancel of the withdrawal retries the login; the other two
                    // callbacks do nothing and leave the popup as it is.
                    StoveUtils.showUnregisterAccountAlert(getActivity(),
                            Stove.getMemberNo(), Stove.getAccessToken(getContext()), requestId, withdrawalDt , new StoveUtils.OnUnregistAccountListener() {
                                @Override
                                public void onUnregistCancel(boolean isSuccess) {
                                    final AccountInfo accInfo = (AccountInfo)v.getTag();
                                    if(isSuccess){
                                        requestLogin(accInfo, v);
                                    }
                                }

                                @Override
                                public void onUnregistCancelByUser() {

                                }

                                @Override
                                public void onUnregistManualLogin() {

                                }
                            });
                }else if(returnCode == 10122){
                    // Ban case: the action and the response's notice_info object are handed to
                    // listener, and no dialog is shown here.
                    listener.onReceive(requestId, "com.palmple.action.BAN", response.optJSONObject("notice_info"));
                }else if(returnCode == 11235){
                    // Token-error case: the dialog cannot be cancelled, so the stored entry is
                    // always removed once the user confirms.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setMessage(S.getStringId(getActivity(), "simplelogin_alert_notice_tokenerror"));
                    builder.setCancelable(false);

                    builder.setPositiveButton(S
                                    .getStringId(getActivity(), "register_ui_button_confirm"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // 토큰 오류가 난 계정 지우기
                                    StoveLoginInfoManager.removeRecentLoginInfo(getActivity(),
                                            (AccountInfo) v.getTag());

                                    // layout에서 지우기
                                    llRecentList.removeView( (LinearLayout) v.getParent());

                                    // With accounts left, a fresh EasyLoginFragment loaded from
                                    // storage replaces this one, so the list is redrawn from what
                                    // is now stored.
                                    if (StoveLoginInfoManager
                                            .getRecentLoginInfo(getActivity()).size() == 0){
                                        replaceFragment(S.getIdsId(getActivity(), "palmple_container"), new StartFragment());
                                    }
                                    else {
                                        EasyLoginFragment loginFragment = new EasyLoginFragment();
                                        loginFragment.setRecentLoginList(StoveLoginInfoManager.getRecentLoginInfo(getActivity()));
                                        replaceFragment(S.getIdsId(getActivity(), "palmple_container"), loginFragment);
                                    }

                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }else {
                    // Any other code shows the server's return_message as is, with a single
                    // confirm button and no retry.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(returnMessage);
                    builder.setCancelable(false);
                    builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * Builds the single-column portrait popup, where the base height, list height and link
     * position all step with the number of accounts.
     */
    private RelativeLayout drawPortraitLayout() {
        int size = recentLoginList.size();
        RelativeLayout rlBackground = new RelativeLayout(getActivity());
        setLayoutSize(rlBackground, false);
        rlBackground.setBackgroundResource(S.getDrawableId(getActivity(), "popup_box"));

        // Base heights go up 75 units per extra account, 500, 575 or 650, and stop growing from
        // three accounts on.
        ScalableLayout slBody = null;
        if(size == 1){
            slBody = new ScalableLayout(getActivity(), 500, 500);
        }else if(size == 2){
            slBody = new ScalableLayout(getActivity(), 500, 575);  // for 2
        }else{
            slBody = new ScalableLayout(getActivity(), 500, 650); // for 3 or more
        }

        // 로고
        ImageView ivLogo = new ImageView(getActivity());
        ivLogo.setBackgroundResource(S.getDrawableId(getActivity(), "easy_login_logo"));
        slBody.addView(ivLogo, 200, 35, 100, 85);

        // 계정을 선택해 로그인 텍스트
        TextView tvTitle = new TextView(getActivity());
        tvTitle.setText(S.getStringId(getActivity(), "simplelogin_ui_label_main"));
        tvTitle.setTextColor(S.getColor(getActivity(), "C_ff5000"));
        tvTitle.setGravity(Gravity.CENTER);
        // 98+7 places the title at y 105; the list below starts at 230+30 = 260.
        slBody.addView(tvTitle, 10, 98+7, 480, 120);
        slBody.setScale_TextSize(tvTitle, 32);

        TextView tvSub = new TextView(getActivity());
        tvSub.setText(S.getStringId(getActivity(), "simplelogin_ui_label_sub"));
        tvSub.setTextColor(S.getColor(getActivity(), "C_888888"));
        tvSub.setGravity(Gravity.CENTER);
        slBody.addView(tvSub, 50, 210, 400, 30);
        slBody.setScale_TextSize(tvSub, 20);

        llRecentList = new LinearLayout(getActivity());
        llRecentList.setOrientation(LinearLayout.VERTICAL);
        llRecentList.setGravity(Gravity.CENTER);
        // List heights step by 80 units, 120, 200 or 280, fitting 80-unit rows with 15-unit
        // spacers; two rows take 80 + 15 + 80 = 175.
        if(size == 1){
            slBody.addView(llRecentList, 40, 230+30, 420, 120);
        }else if(size == 2){
            slBody.addView(llRecentList, 40, 230+30, 420, 200);
        }else{
            slBody.addView(llRecentList, 40, 230+30, 420, 280);
        }

        // Same reverse walk as in landscape, with 80-unit rows and 15-unit spacers.
        for (int i = recentLoginList.size(); i > 0; i--) {
            ScalableLayout slAccount = new ScalableLayout(getActivity(), 420, 80);
            slAccount.setClickable(true);
            slAccount.setTag(recentLoginList.get(i - 1));
            slAccount.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AccountInfo accInfo = (AccountInfo)v.getTag();
                    requestLogin(accInfo, v);
                }
            });
            slAccount.setBackgroundResource(S.getDrawableId(getActivity(), "easy_login_box"));

            // 이메일
            TextView tvEmail = new TextView(getActivity());
            tvEmail.setMaxLines(1);
            tvEmail.setSingleLine(true);
            tvEmail.setGravity(Gravity.CENTER_VERTICAL);
            tvEmail.setEllipsize(TextUtils.TruncateAt.END);
            tvEmail.setIncludeFontPadding(false);
            tvEmail.setTextColor(Color.WHITE);
            tvEmail.setPadding(30,0,0,0);
            tvEmail.setText(recentLoginList.get(i - 1).getMemberId());
            slAccount.addView(tvEmail, 0, 0, 320, 80);
            slAccount.setScale_TextSize(tvEmail, 27);

            Button btnDel = new Button(getActivity());
            btnDel.setBackgroundResource(S.getDrawableId(getActivity(), "easy_login_delete"));
            btnDel.setTag(recentLoginList.get(i - 1));
            btnDel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setMessage(S.getString(getActivity(), "simplelogin_alert_notice_activate"));
                    builder.setCancelable(false);

                    builder.setPositiveButton(S
                                    .getStringId(getActivity(),
                                            "simplelogin_alert_notice_activate_button_confirm"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // delete 버튼 누른 계정 지우기
                                    StoveLoginInfoManager.removeRecentLoginInfo(getActivity(),
                                            (AccountInfo) v.getTag());

                                    // layout에서 지우기
                                    llRecentList.removeView((ScalableLayout)v.getParent());

                                    // In portrait, a delete that leaves accounts behind rebuilds
                                    // the fragment from storage, while an empty store switches to
                                    // StartFragment.
                                    if (StoveLoginInfoManager
                                            .getRecentLoginInfo(getActivity()).size() == 0)
                                        replaceFragment(S.getIdsId(getActivity(), "palmple_container"), new StartFragment());
                                    else {
                                        EasyLoginFragment loginFragment = new EasyLoginFragment();
                                        loginFragment.setRecentLoginList(StoveLoginInfoManager.getRecentLoginInfo(getActivity()));
                                        replaceFragment(S.getIdsId(getActivity(), "palmple_container"), loginFragment);
                                    }
                                }
                            }).setNegativeButton(
                            S.getStringId(getActivity(), "simplelogin_alert_notice_activate_button_cancel"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }
            });
            slAccount.addView(btnDel, 350, 16, 47, 47);


            // 계정 추가, 마지막 계정 뒤에는 간격을 넣지 않음
            llRecentList.addView(slAccount);
            // The break at the last row keeps a trailing spacer out of the list.
            if (i == 1)
                break;
            ScalableLayout sldummy = new ScalableLayout(getActivity(), 420, 15);
            llRecentList.addView(sldummy);
        }


        // 다른 이메일로 로그인
        tvOtherLogin = new TextView(getActivity());

        tvOtherLogin.setText(S.getStringId(getActivity(),"simplelogin_ui_button_anotheremail"));

        tvOtherLogin.setTextColor(S.getColor(getActivity(), "C_ff5000"));

        tvOtherLogin.setClickable(true);

        tvOtherLogin.setGravity(Gravity.CENTER);

        // The link's y follows the base height: 420, 1980/4 = 495, or 570, each 75 units apart
        // like the base heights.
        if(size == 1){
            slBody.addView(tvOtherLogin, 0, 420, 500, 35);
        }else if(size == 2){
            slBody.addView(tvOtherLogin, 0, 1980/4, 500, 35);
        }else{
            slBody.addView(tvOtherLogin, 0, 570, 500, 35);
        }
        slBody.setScale_TextSize(tvOtherLogin, 26);

        tvOtherLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(S.getIdsId(getActivity(), "palmple_container"), new StartFragment());
            }
        });

        rlBackground.addView(slBody);

        return rlBackground;
    }

    /**
     * Picks the builder from the current orientation; the caller must hand in an empty container,
     * since this only adds.
     */
    private void layoutInit(FrameLayout v) {
        if (isNowLandscape())
            v.addView(drawLandscapeLayout());
        else
            v.addView(drawPortraitLayout());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The request id is read once per view creation and then shared by all the login
        // callbacks.
        if (getActivity().getIntent() != null) {
            requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
            StoveLogger.i(TAG, requestId);
        }


        // A plain FrameLayout is used as the root so setLayoutSize can center the popup box with
        // FrameLayout.LayoutParams.
        inflateView = new FrameLayout(getActivity());
        layoutInit(inflateView);

        return inflateView;
    }

    /**
     * Rebuilds the popup for the new orientation in place; the cast holds because onCreateView
     * returns a FrameLayout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        populateViewForOrientation((FrameLayout)getView());

    }
    private void populateViewForOrientation(FrameLayout viewGroup) {
        // The old popup must go first, or layoutInit would stack a second box on top of it.
        viewGroup.removeAllViewsInLayout();

        layoutInit(viewGroup);
    }

    @Override
    public void onDestroy() {
        // The presenter and any open progress bar are released before the base class tears down
        // the fragment.
        this.mPresenter.destroy();
        StoveProgress.destroyProgressBar();
        super.onDestroy();
    }
}
