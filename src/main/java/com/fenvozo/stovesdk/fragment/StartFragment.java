/*
 * Presents the game-start popup with email, Facebook, Google and guest login, and routes each
 * login outcome to the fragment's listener as an action string or to notifyLogin. onCreate creates
 * the SocialLoginPresenter in login mode. onCreateView reads the "palmple_requestid" intent extra
 * into requestId, which the social and guest login calls and listener callbacks pass along.
 * layoutInit draws the panel and wires the four controls to one single-click listener; a
 * configuration change clears the view and repeats this, so the view fields always point at the
 * current views. Facebook and Google logins pass this fragment to the presenter as its listener,
 * guest logins use inline Volley listeners, and activity results are forwarded to the presenter.
 */
package com.fenvozo.stovesdk.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.presenter.SocialLoginPresenter;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import org.json.JSONObject;

public class StartFragment extends StoveCoreFragment implements SocialLoginPresenter.OnSocialLoginListener {
    private static final String TAG = "StartFragment";
    /**
     * Compared in onRequestPermissionsResult to pick out the GET_ACCOUNTS permission answer.
     */
    public final static int REQUEST_PERMISSION_GET_ACCOUNT = 103;

    /**
     * Created in onCreate and destroyed in onDestroy; it performs the social logins, guest
     * auto-login and join, and saves login info.
     */
    private SocialLoginPresenter mPresenter;

    private ImageView mIvLogo;

    private ImageButton mBtEmail;
    private TextView mTvEmail;

    private ImageButton mBtFacebook;
    private TextView mTvFacebook;

    private ImageButton mBtGoogle;
    private TextView mTvGoogle;

    private TextView mTvGuest;

    private RelativeLayout mRlParent;

    /**
     * Read from the intent extra in onCreateView; it stays null if the intent or the extra is
     * missing.
     */
    private String requestId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StoveLogger.i(TAG, "onCreate()");
        // The presenter is built before super.onCreate, so it already exists when later lifecycle
        // callbacks use it.
        mPresenter = new SocialLoginPresenter(getActivity());
        mPresenter.setLogin(true);
        super.onCreate(savedInstanceState);
    }

    /**
     * Sizes the panel as a centered square, 89% of the screen height in landscape or 89% of the
     * width in portrait; for example, a portrait width of 1080 gives (int)(1080 - 118.8) = 961, so
     * the panel is 961x961.
     */
    private void setLayoutSize(RelativeLayout view){

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int viewHeight, viewWidth;
        if(isNowLandscape()) {
            viewHeight = (int) (metrics.heightPixels - metrics.heightPixels * 0.11);
            viewWidth = viewHeight;
        }
        else {
            viewWidth = (int) (metrics.widthPixels - metrics.widthPixels * 0.11);
            viewHeight = viewWidth;
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(viewWidth, viewHeight
                , Gravity.CENTER);
        view.setLayoutParams(lp);
    }

    /**
     * A y cursor lays out the rows in 660x660 units: the logo at 100, the guide text at 225, the
     * buttons at 315, the divider at 537 and the guest text at 577, which ends at 617.
     */
    private RelativeLayout drawLayout(){
        int width = 660, height = 660;

        mRlParent = new RelativeLayout(getActivity());
        mRlParent.setBackgroundResource(R.drawable.popup_box);
        setLayoutSize(mRlParent);

        ScalableLayout slBody = new ScalableLayout(getActivity(), width, height);

        float y = 100;

        mIvLogo = new ImageView(getContext());
        mIvLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mIvLogo.setImageResource(R.drawable.img_logo);
        slBody.addView(mIvLogo, 0, y, 660 ,70);

        y += 125;
        //Login Text
        TextView tvGuide = new TextView(getContext());
        tvGuide.setText(R.string.main_ui_label_gamestart);
        tvGuide.setTextColor(Color.parseColor("#333333"));
        tvGuide.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        tvGuide.setPaintFlags(tvGuide.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        slBody.addView(tvGuide, 30, y, 600, 120);
        slBody.setScale_TextSize(tvGuide, 28);


        int buttonSize = 132, textWidth = 180;
        // The offset is -(180 - 132) * 0.5 = -24, so each 180-wide label runs from x - 24 to x +
        // 156 and is centered under its 132-wide button, both centered at x + 66.
        float margin = -(textWidth - buttonSize) * 0.5f;
        y += 90;
        // The three buttons start at x = 80, 262 and 444, stepping by 182; the last one ends at
        // 576.
        float x = 80;

        mBtEmail = new ImageButton(getContext());
        mBtEmail.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mBtEmail.setBackgroundResource(R.drawable.btn_email);
        slBody.addView(mBtEmail, x, y, buttonSize , buttonSize);

        mTvEmail = new TextView(getContext());
        mTvEmail.setText(R.string.main_ui_button_gamestart_email);
        mTvEmail.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mTvEmail.setTextColor(Color.parseColor("#333333"));
        // Each label starts 10 units below its button's bottom edge, at y + 142.
        slBody.addView(mTvEmail, x + margin, y + buttonSize + 10, textWidth, 60);
        slBody.setScale_TextSize(mTvEmail, 24);

        x += 182;

        mBtFacebook = new ImageButton(getContext());
        mBtFacebook.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mBtFacebook.setBackgroundResource(R.drawable.btn_facebook);
        slBody.addView(mBtFacebook, x, y, buttonSize , buttonSize);

        mTvFacebook = new TextView(getContext());
        mTvFacebook.setText(R.string.main_ui_button_gamestart_facebook);
        mTvFacebook.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mTvFacebook.setTextColor(Color.parseColor("#333333"));
        slBody.addView(mTvFacebook, x + margin, y + buttonSize + 10, textWidth, 60);
        slBody.setScale_TextSize(mTvFacebook, 24);

        x += 182;

        mBtGoogle = new ImageButton(getContext());
        mBtGoogle.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mBtGoogle.setBackgroundResource(R.drawable.btn_google);
        slBody.addView(mBtGoogle, x, y, buttonSize , buttonSize);

        mTvGoogle = new TextView(getContext());
        mTvGoogle.setText(R.string.main_ui_button_gamestart_google);
        mTvGoogle.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mTvGoogle.setTextColor(Color.parseColor("#333333"));
        slBody.addView(mTvGoogle, x + margin, y + buttonSize + 10, textWidth, 60);
        slBody.setScale_TextSize(mTvGoogle, 24);

        y += 222;

        View v = new View(getContext());
        v.setBackgroundColor(Color.parseColor("#ECECEC"));
        slBody.addView(v, 0, y, width, 2);

        y += 40;
        //Guest Login
        mTvGuest = new TextView(getActivity());
        mTvGuest.setClickable(true);
        mTvGuest.setText(R.string.main_ui_button_guestlogin);

        // From API 23 the theme-aware getColorStateList overload is used; older versions use the
        // single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            mTvGuest.setTextColor(getResources().getColorStateList(R.color.selector_text, getContext().getTheme()));
        } else {
            mTvGuest.setTextColor(getResources().getColorStateList(R.color.selector_text));
        }
        mTvGuest.setGravity(Gravity.CENTER);
        slBody.addView(mTvGuest, 248, y, 150, 40);
        slBody.setScale_TextSize(mTvGuest, 27);

        mRlParent.addView(slBody);

        return mRlParent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Runs on every view creation, including rebuilds by the system, so requestId is refreshed
        // from the intent and not from saved state.
        if(getActivity().getIntent() != null){
            requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
            StoveLogger.i(TAG, requestId);
        }
        FrameLayout inflateView = new FrameLayout(getActivity());
        layoutInit(inflateView);
        return inflateView;
    }

    /**
     * Runs both on creation and after rotation; the listeners must be attached again because
     * drawLayout replaces every button and text field.
     */
    private void layoutInit(FrameLayout v){
        v.addView(drawLayout());
        mBtEmail.setOnClickListener(clickListener);
        mBtFacebook.setOnClickListener(clickListener);
        mBtGoogle.setOnClickListener(clickListener);
        mTvGuest.setOnClickListener(clickListener);
    }

    private StoveSingleClickListener clickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {

            // Views are matched by identity against the current fields, which layoutInit keeps in
            // step with the views on screen.
            if (v == mBtEmail) {
                //Login
                replaceFragment(R.id.palmple_container, new LoginFragment(), StartFragment.class.getName());
            } else if (v == mBtFacebook) {
                // Passes this fragment as the listener, so a result comes back through OnResult.
                mPresenter.loginByFacebook(requestId, StartFragment.this);
            } else if (v == mBtGoogle) {
                mPresenter.loginByGoogle(requestId, StartFragment.this);
            } else if (v == mTvGuest) {
                // The guest path first shows a confirmation dialog that cannot be cancelled, so
                // the user must confirm or cancel with a button.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.common_ui_label_pagetitle);
                builder.setMessage(R.string.main_alert_notice_guest_aos);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.main_alert_notice_guest_aos_button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // With stored guest info the fragment auto-logs in; without it,
                        // requestJoin registers a new guest account.
                        if (StoveFile.existGuestInfo()) {
                            StoveLogger.i(TAG, "Exist GuestInfo");
                            mPresenter.requestAutologin(true, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // The progress bar is removed before any branching, so it goes
                                    // away whatever the outcome.
                                    StoveProgress.destroyProgressBar();
                                    // optInt yields 0 when return_code is missing, and the success
                                    // branch below tests for 0.
                                    int returnCode = response.optInt("return_code");
                                    String returnMessage = response.optString("return_message");
                                    AccountInfo accInfo = null;
                                    JSONObject jsonAccInfo = response.optJSONObject("account_info");
                                    if (jsonAccInfo != null){
                                        accInfo = StoveGson.gson.fromJson(jsonAccInfo.toString(), AccountInfo.class);
                                    }

                                    // Four outcomes: 0 completes the login, 11239 sends the SLEEP
                                    // action, 10122 sends the BAN action, and any other code shows
                                    // the server message in a dialog.
                                    if (returnCode == 0) {
                                        if (accInfo != null){
                                            // optString gives an empty string when expires_in is
                                            // absent, and Long.parseLong then throws
                                            // NumberFormatException.
                                            mPresenter.saveLoginInfo(accInfo, Long.parseLong(response.optString("expires_in")), response.optString("access_token"), response.optString("refresh_token"));
                                            // The routing below runs only when checkNotice returns
                                            // false.
                                            if(!checkNotice(requestId, response)) {
                                                // On a first play, account type 0 goes to PUSH and
                                                // any other type goes to TERMS; a returning player
                                                // is handed to notifyLogin with the server code and
                                                // message.
                                                if ("Y".equals(accInfo.getGame_first_play_yn())) {

                                                    if(accInfo.getAccount_type() == 0)
                                                        listener.onReceive(requestId, "com.palmple.action.PUSH", null);
                                                    else
                                                        listener.onReceive(requestId, "com.palmple.action.TERMS", null);

                                                } else {
                                                    notifyLogin(getActivity(), requestId, returnCode, returnMessage, accInfo);
                                                }
                                            }
                                        }
                                    } else if (returnCode == 11239) {
                                        // Stores the account info and access token only when each
                                        // is present, then signals SLEEP with an empty-string
                                        // payload.
                                        if (accInfo != null)
                                            Stove.setAccountInfo(accInfo);
                                        if (!TextUtils.isEmpty(response.optString("access_token")))
                                            Stove.setAccessToken(getActivity(), response.optString("access_token"));
                                        listener.onReceive(requestId, "com.palmple.action.SLEEP", "");
                                    } else if (returnCode == 10122) {
                                        // The notice_info object is passed as it stands and may be
                                        // null if the response lacks it.
                                        listener.onReceive(requestId, "com.palmple.action.BAN", response.optJSONObject("notice_info"));
                                    } else {
                                        // Any other code shows the server's return_message with a
                                        // single confirm button that dismisses it.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setMessage(returnMessage);
                                        builder.setCancelable(false);
                                        builder.setPositiveButton(R.string.register_ui_button_confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.show();
                                    }


                                }
                            });
                        } else {
                            // Creates a guest account; the response is handled like the auto-login
                            // success path, but with fewer branches.
                            mPresenter.requestJoin(null, null, 0, null, null, 0, null, null, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    StoveProgress.destroyProgressBar();
                                    String returnMessage = response.optString("return_message");
                                    int returnCode = response.optInt("return_code");
                                    if (returnCode == 0) {
                                        AccountInfo accountInfo = null;
                                        JSONObject jsonAccInfo = response.optJSONObject("account_info");
                                        if (jsonAccInfo != null) {
                                            accountInfo = StoveGson.gson.fromJson(jsonAccInfo.toString(), AccountInfo.class);
                                            // Login info is saved only when account_info is
                                            // present; the same expires_in parsing rule applies
                                            // here.
                                            mPresenter.saveLoginInfo(accountInfo, Long.parseLong(response.optString("expires_in")), response.optString("access_token"), response.optString("refresh_token"));
                                        }

                                        // Without account_info, the fragment only removes the
                                        // progress bar and does nothing further.
                                        if(accountInfo != null && !checkNotice(requestId, response)) {
                                            // Unlike the auto-login path, only a first-play
                                            // account of type 0 goes to PUSH; every other case,
                                            // including a first play of another type, goes to
                                            // notifyLogin, and TERMS is never sent here.
                                            if ("Y".equals(accountInfo.getGame_first_play_yn()) && accountInfo.getAccount_type() == 0) {
                                                listener.onReceive(requestId, "com.palmple.action.PUSH", null);
                                            } else {
                                                notifyLogin(getActivity(), requestId, returnCode, returnMessage, accountInfo);
                                            }
                                        }

                                    } else {
                                        // A non-zero code shows the server message and leaves the
                                        // user on this screen.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setMessage(returnMessage);
                                        builder.setCancelable(false);
                                        builder.setPositiveButton(R.string.register_ui_button_confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.show();
                                    }
                                }
                            });
                        }
                    }
                })
                        .setNegativeButton(R.string.main_alert_notice_guest_aos_button_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                // Shows the confirm/cancel dialog; cancel only dismisses it.
                builder.show();
            }
        }
    };

    /**
     * Starts the Google login only when the permission is granted; false does nothing.
     */
    public void startPermissionResult(boolean hasPermission){
        if(hasPermission){
            mPresenter.loginByGoogle(requestId, StartFragment.this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // getView is the FrameLayout returned by onCreateView, so the cast holds, and the panel is
        // rebuilt for the new orientation.
        populateViewForOrientation((FrameLayout)getView());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == REQUEST_PERMISSION_GET_ACCOUNT){
            // Walks permissions and grantResults in pairs; entries for other permissions are
            // ignored.
            for(int i=0;i<grantResults.length;i++){
                if(Manifest.permission.GET_ACCOUNTS.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_DENIED){
                    // Denying GET_ACCOUNTS shows the permission dialog; granting it retries the
                    // Google login.
                    StoveSdk.getInstance().showNeedContactPermissionDialog(getActivity(), null);
                }else if(Manifest.permission.GET_ACCOUNTS.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED){
                    mPresenter.loginByGoogle(requestId, StartFragment.this);
                }
            }
        }
    }

    private void populateViewForOrientation(FrameLayout viewGroup){
        // Clears the old children, then layoutInit redraws them, so setLayoutSize measures again
        // and picks the side that matches the current orientation.
        viewGroup.removeAllViewsInLayout();
        layoutInit(viewGroup);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the presenter first, before the base class handles them.
        mPresenter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Removes any progress bar still showing and releases the presenter before the base class
        // teardown.
        StoveProgress.destroyProgressBar();
        mPresenter.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The panel is hidden while paused and shown again in onResume; the null check covers a
        // pause before the layout exists.
        if(mRlParent != null)
            mRlParent.setVisibility(View.GONE);
        super.onPause();
    }

    @Override
    public void onResume() {
        if(mRlParent != null)
            mRlParent.setVisibility(View.VISIBLE);
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved; requestId is read again from the intent in onCreateView.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void OnResult(JSONObject response) {
        // Only return code 0 is handled; any other code leaves the screen unchanged.
        int returnCode = response.optInt("return_code");

        if(returnCode == 0) {
            JSONObject jsonAccInfo = response.optJSONObject("account_info");
            AccountInfo accInfo = null;
            if(jsonAccInfo != null){
                accInfo = StoveGson.gson.fromJson(jsonAccInfo.toString(), AccountInfo.class);
            }
            // With no account info the method returns before saving anything.
            if(accInfo == null)
                return;
            String accessToken = response.optString("access_token");
            // Login info is saved before routing, so the listener actions below run with
            // credentials already stored.
            mPresenter.saveLoginInfo(accInfo, Long.parseLong(response.optString("expires_in")), accessToken, response.optString("refresh_token"));

            if(!checkNotice(requestId, response)) {
                // Checked in order: a password policy of "N" sends CHANGE_PASSWD first, then a
                // first play sends TERMS, and otherwise notifyLogin is called with code 0 and
                // "Success".
                if ("N".equals(accInfo.getPwd_policy_yn()))
                    listener.onReceive(requestId, "com.palmple.action.CHANGE_PASSWD", null);
                else if ("Y".equals(accInfo.getGame_first_play_yn()))
                    listener.onReceive(requestId, "com.palmple.action.TERMS", null);
                else
                    notifyLogin(getActivity(), requestId, 0, "Success", accInfo);
            }
        }
    }
}
