/*
 * Hosts the SDK's full-screen UI in one FragmentActivity. In layoutInit, the launching intent's
 * "PalmpleUI_Number" extra picks either a fragment for the container view or a direct action: a
 * dialog, a permission request, a share dialog or a media picker. Later screen changes arrive
 * through onReceive, the StoveCoreFragment.onFragmentEventListener callback, which this class also
 * calls itself; it swaps the container's fragment or shows a dialog. Results go to the SDK as
 * StoveNotifier models keyed by the requestId taken from the intent, usually followed by finish().
 * onResume and onPause start or stop HeartbeatService for a logged-in member.
 */
package com.fenvozo.stovesdk.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.FrameLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.plus.PlusShare;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdk.fragment.AccountFragment;
import com.fenvozo.stovesdk.fragment.BanFragment;
import com.fenvozo.stovesdk.fragment.ChangePasswdFragment;
import com.fenvozo.stovesdk.fragment.CrossPromotionFragment;
import com.fenvozo.stovesdk.fragment.EasyLoginFragment;
import com.fenvozo.stovesdk.fragment.FacebookFriendListFragment;
import com.fenvozo.stovesdk.fragment.FacebookInviteFragment;
import com.fenvozo.stovesdk.fragment.JoinFragment;
import com.fenvozo.stovesdk.fragment.LoginFragment;
import com.fenvozo.stovesdk.fragment.NoticeFragment;
import com.fenvozo.stovesdk.fragment.PopupNoticeFragment;
import com.fenvozo.stovesdk.fragment.RegisterFragment;
import com.fenvozo.stovesdk.fragment.ResetPasswordFragment;
import com.fenvozo.stovesdk.fragment.SettingFragment;
import com.fenvozo.stovesdk.fragment.StartFragment;
import com.fenvozo.stovesdk.fragment.StoveLoginFragment;
import com.fenvozo.stovesdk.fragment.UpdateFragment;
import com.fenvozo.stovesdk.fragment.UserAgreeNewFragment;
import com.fenvozo.stovesdk.fragment.WebViewFragment;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.data.StoveLoginInfoManager;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.fragment.GoogleIabFragment;
import com.fenvozo.stovesdkcore.fragment.MyCardIabFragment;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.fragment.TStoreIabFragment;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.LoginInfo;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.presenter.LoginPresenter;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stovesdkcore.utils.JSONUtil;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UI activity hosting the SDK fragments.
 *
 */
@SuppressLint("NewApi")
public class StoveActivity extends FragmentActivity implements StoveCoreFragment.onFragmentEventListener{
    /**
     * Used both as the log tag and as the Volley request tag, so onDestroy's cancelAll(TAG)
     * matches exactly the requests this activity tagged.
     */
    private final String TAG = "StoveActivity";

    // Request codes
    public static final int REQUEST_PLUS_SHARE = 100;
    /**
     * Passed to StoveSdk.checkPermission in layoutInit's case 98; onRequestPermissionsResult sends
     * results with this code to the SDK and returns without forwarding them to the fragment.
     */
    public static final int REQUEST_PERMISSION_CHECK = 2;
    /**
     * Request code of the media picker started in case 300; onActivityResult hands that result to
     * messageCallback and then finishes the activity.
     */
    public static final int REQUEST_FILE_ATTACH = 200;

    /**
     * Static handler that receives the picked media Intent as message what 0, or null on cancel.
     * onActivityResult clears it after one delivery, so it must be set again before each
     * file-attach launch or the result is dropped.
     */
    public static Handler messageCallback = null;

    // Output uri for camera capture in file attach
    private Uri mMediaUri;

    /**
     * One callback manager shared by both Facebook share dialogs; onActivityResult forwards every
     * result to it, which is how their onSuccess, onError and onCancel callbacks get triggered.
     */
    private CallbackManager mFbManager;

    /**
     * Created in onCreate and released in onDestroy; the SLEEP action in onReceive uses it to
     * repeat auto-login and to save the returned account and tokens.
     */
    private LoginPresenter mPresenter;

    /**
     * The launching intent's palmple_requestid, read in onCreate.
     */
    private String requestId;

    /**
     * The launch extra "PalmpleUI_Number", 0 when absent; onDestroy checks it for 13 to decide
     * whether a closed launch UI must be reported.
     */
    private int uiNum;
    /**
     * Set by selectLaunchUIFragment for uiNum 13, either from the message's ui_num or as 8 or 9
     * for notices; while it stays 0 onDestroy sends no closing notification.
     */
    private int launchUiNum = 0;

    public final static String FILE_ATTACH_ACCEPT_TYPE = "acceptType";

    /**
     * Volley queue for the push-consent request, created at the end of onCreate; onDestroy cancels
     * the TAG requests and stops it.
     */
    private RequestQueue mQueue;

    /**
     * Builds the window, wires the container and reads the launch extras. Without extras
     * layoutInit never runs, so no fragment is added and the activity stays open with an empty
     * container until something else closes it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StoveLogger.d(TAG, "open stove activity");
        // Requested before super.onCreate so the window is created in the configured orientation
        // instead of rotating after it appears.
        setRequestedOrientation(getOrientation());
        super.onCreate(savedInstanceState);
        setContentView(S.getLayoutId(this, "activity_stove"));

        FrameLayout flBackground = (FrameLayout) findViewById(S.getIdsId(this, "palmple_container"));
        // Making the background container clickable lets taps outside input fields reach this
        // listener, which hides the soft keyboard.
        flBackground.setClickable(true);
        flBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoveUtils.hideKeyboard(StoveActivity.this, v);
            }
        });

        mPresenter = new LoginPresenter(this);
        mFbManager = CallbackManager.Factory.create();

        // The request id and UI number must be read before layoutInit, because many of its
        // branches report results with requestId.
        if (getIntent().getExtras() != null) {
            requestId = getIntent().getStringExtra("palmple_requestid");
            uiNum = getIntent().getIntExtra("PalmpleUI_Number", 0);
            layoutInit(uiNum);
        }

        // Created after layoutInit. Case 301 only shows the consent dialog at that point; its
        // request reaches mQueue on a button click, by which time this line has run.
        mQueue = Volley.newRequestQueue(getApplicationContext());
    }

    /**
     * Maps OnlineSetting's screen orientation to an Android constant: 0 gives sensor portrait, 1
     * gives sensor landscape, and any other value keeps full sensor, allowing all four rotations.
     */
    public static int getOrientation(){
        int orientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
        if(OnlineSetting.getInstance().getScreenOrientation() == 0) {
            //portrait
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        } else if(OnlineSetting.getInstance().getScreenOrientation() == 1) {
            //landscape
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }
        return orientation;
    }

    /**
     * Asks for push consent in a non-cancelable yes/no dialog, then sends the answer with a PUT
     * request. The success path, a nonzero return_code and a network error all end in notifyLogin
     * with code 0 and "Success", using the cached account info; errors only add an alert before
     * it.
     */
    private void dialogPushAgree() {
        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String isAgree = "0";
                // The dialog can't be cancelled, so the only other click is the negative button,
                // which sends "0".
                if(which == DialogInterface.BUTTON_POSITIVE) {
                    isAgree = "1";
                }

                Bundle p = new Bundle();
                // The consent flag is formatted into the URL itself; the empty Bundle is passed as
                // the request parameters.
                String reqURL = String.format(StoveURL.STOVE_SERVER_API_GAME_PUSH, isAgree);
                JsonObjectRequest jObjRequest = StoveUtils.newStoveRequest(StoveActivity.this, Request.Method.PUT, reqURL, p, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jobj) {
                        // The progress bar shown before queuing is removed first on both the
                        // response and the error path.
                        StoveProgress.destroyProgressBar();
                        int errCode = jobj.optInt("return_code");
                        String errMsg = jobj.optString("return_message");

                        if(errCode == 0) {
                            notifyLogin(StoveActivity.this, requestId, 0, "Success", Stove.getAccountInfo());
                        } else {
                            // A nonzero return_code only shows the server's return_message; login
                            // is still reported as successful right after.
                            AlertDialog.Builder errorBuilder = new AlertDialog.Builder(StoveActivity.this);
                            errorBuilder.setPositiveButton(android.R.string.ok, null);
                            errorBuilder.setMessage(errMsg);
                            errorBuilder.show();
                            notifyLogin(StoveActivity.this, requestId, 0, "Success", Stove.getAccountInfo());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        StoveProgress.destroyProgressBar();
                        StoveLogger.e(TAG, "Push game first active Error", error);

                        AlertDialog.Builder no_network_builder = new AlertDialog.Builder(StoveActivity.this);
                        no_network_builder.setMessage(S.getString(StoveActivity.this, "common_ui_label_networkcontents"));
                        no_network_builder.setPositiveButton(android.R.string.ok, null);
                        no_network_builder.show();
                        notifyLogin(StoveActivity.this, requestId, 0, "Success", Stove.getAccountInfo());
                    }
                });

                // When newStoveRequest returns null, nothing is sent, no progress bar appears and
                // notifyLogin is never called, so the activity stays on the dialog's result.
                if(jObjRequest != null) {
                    StoveProgress.createProgressBar(StoveActivity.this, false);
                    // The tag lets onDestroy cancel this request if the activity is destroyed
                    // while it is still pending.
                    jObjRequest.setTag(TAG);
                    mQueue.add(jObjRequest);
                }
            }
        };

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // The consent message takes the app's label as its format argument.
        alertDialog.setMessage(S.getString(getApplicationContext(), "login_autoguest_pushagree", StoveUtils.getAppLabel(getApplicationContext())));
        alertDialog.setPositiveButton(S.getString(getApplicationContext(), "login_autoguest_pushagree_button_yes"), dialogListener);
        alertDialog.setNegativeButton(S.getString(getApplicationContext(), "login_autoguest_pushagree_button_no"), dialogListener);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Turns the UI number into either a fragment for the container or a direct action. Cases 30,
     * 98, 99, 200, 201, 300 and 301 return early and handle the activity themselves, as does 202
     * when its image exists. Every other path reaches the end, where a null fragment finishes the
     * activity. That covers an unknown number, a failed parse in 25, a missing image in 202, or
     * selectLaunchUIFragment choosing nothing.
     */
    private void layoutInit(int uiNum) {
        Fragment fragment = null;
        Bundle bundle = null;

        switch (uiNum) {
            case 0:
                // Users with saved recent logins get the quick-login list; a null or empty list
                // opens the start screen.
                ArrayList<AccountInfo> recentlist = StoveLoginInfoManager.getRecentLoginInfo(this);
                if(recentlist == null || recentlist.size() <= 0) {
                    fragment = new StartFragment();
                } else {
                    EasyLoginFragment easyLoginFragment = new EasyLoginFragment();
                    easyLoginFragment.setRecentLoginList(recentlist);
                    fragment = easyLoginFragment;
                }
                break;
            case 1:
            // 1 and 22 (a guest's terms) open the terms with stove_term_type 2, while 20, 21 and 25
            // use type 1. Both save the agreement as uiID 1: uiID 22 in UserAgreeNewFragment is
            // the register terms, whose stove_* arguments only RegisterFragment gives.
            case 22:
                bundle = new Bundle();
                bundle.putInt("uiID", 1);
                bundle.putInt("stove_term_type", 2);

                fragment = new UserAgreeNewFragment();
                fragment.setArguments(bundle);
                break;
            case 3:
                fragment = new LoginFragment();
                break;
            case 4:
                fragment = new JoinFragment();
                break;
            case 5:
                // The ban screen receives all launch extras as arguments, which is how onReceive's
                // BAN action supplies palmple_requestid and palmple_message by hand.
                fragment = new BanFragment();
                fragment.setArguments(getIntent().getExtras());
                break;
            case 6:
                fragment = new NoticeFragment();
                break;
            case 7:
                fragment = new UpdateFragment();
                break;
            case 9:
                fragment = new GoogleIabFragment();
                break;
            case 11:
                fragment = new TStoreIabFragment();
                break;
            case 12:
                fragment = new MyCardIabFragment();
                break;
            case 14:
                fragment = new SettingFragment();
                break;
            case 13:
                // Launch UI: the sub-screen comes from the intent's message or isManual extra, and
                // launchUiNum is recorded for onDestroy.
                fragment = selectLaunchUIFragment();
                break;
            case 26:
                fragment = new ChangePasswdFragment();
                // The change-password screen gets the request id under palmple_requestid, the same
                // argument onReceive's CHANGE_PASSWD action builds.
                Bundle bBundle = new Bundle();
                bBundle.putString("palmple_requestid", requestId);
                fragment.setArguments(bBundle);
                break;
            case 20:
            case 21:
                // Unlike 1 and 22, which both save as uiID 1, cases 20 and 21 pass their own
                // number as uiID.
                bundle = new Bundle();
                bundle.putInt("uiID", uiNum);
                bundle.putInt("stove_term_type", 1);

                fragment = new UserAgreeNewFragment();
                fragment.setArguments(bundle);
                break;
            case 25:
                // palmple_message must parse as a JSON object; its fields are flattened into the
                // arguments first, so the uiID and term type put afterwards override same-named
                // keys. A message that fails to parse is only logged, leaving fragment null so the
                // activity finishes.
                try{
                    JSONObject json = new JSONObject(getIntent().getStringExtra("palmple_message"));
                    Bundle gBundle = new Bundle();
                    gBundle.putAll(JSONUtil.getJsonToBundle(json));
                    gBundle.putInt("uiID", 25);
                    gBundle.putInt("stove_term_type", 1);
                    fragment = new UserAgreeNewFragment();
                    fragment.setArguments(gBundle);
                }catch(Exception e){
                    StoveLogger.e(TAG, "JoinFragment new Instance Error",e);
                }
                break;
            case 16:
                fragment = new ResetPasswordFragment();
                break;
            case 124:
                fragment = new FacebookInviteFragment();
                break;
            case 123:
                fragment = new FacebookFriendListFragment();
                break;
            case 30:
                // Shows the cancel-unregistration dialog over an empty container. With isFlag true
                // it re-invokes the SDK with 1; with false it reports 39001 "Network Error"; both
                // then finish. Cancelling by the user reopens the start flow through onReceive's
                // START action. Manual login logs a guest out, reports 39003 and finishes; for
                // other users it swaps in the start or quick-login screen and keeps the activity
                // open.
                final String pmsg = getIntent().getStringExtra("palmple_message");
                StoveUtils.UnregisterCancleFragmentAlert.newInstance(requestId, Stove.getMemberNo(), Stove.getAccessToken(getApplicationContext()),
                        pmsg, new StoveUtils.OnUnregistAccountListener() {
                            @Override
                            public void onUnregistCancel(boolean isFlag) {
                                if (isFlag) {
                                    StoveSdk.getInstance().invoke(StoveActivity.this, 1, null, requestId);
                                } else {
                                    StoveNotifier.notifyLogin(new LoginModel(requestId, 39001, "Network Error"));
                                }
                                finish();
                            }

                            @Override
                            public void onUnregistCancelByUser() {
                                String msg = getIntent().getStringExtra("palmple_message");
                                onReceive(requestId, "com.palmple.action.START", msg);
                            }

                            @Override
                            public void onUnregistManualLogin() {
                                if (Stove.isGuestStartMode()) {
                                    Stove.logout(getApplicationContext());
                                    StoveNotifier.notifyLogin(new LoginModel(requestId, 39003, "Task canceled"));

                                    finish();
                                }else {
                                    ArrayList<AccountInfo> recentList = StoveLoginInfoManager.getRecentLoginInfo(StoveActivity.this);
                                    Fragment f;
                                    if(recentList == null || recentList.size() <= 0) {
                                        f = new StartFragment();
                                    } else {
                                        f = new EasyLoginFragment();
                                        ((EasyLoginFragment)f).setRecentLoginList(recentList);
                                    }
                                    getSupportFragmentManager().beginTransaction().replace(S.getIdsId(StoveActivity.this, "palmple_container"), f).commit();
                                }
                            }
                        }).show(getSupportFragmentManager(), "dialog2");
                // Return rather than break, so the null fragment doesn't reach the finish() at the
                // end while the dialog is showing.
                return;
            // Requests runtime permissions: the ones named in the message's append_permissions,
            // given as a JSON array or a single string, plus WRITE_EXTERNAL_STORAGE in every case.
            // Each permission is marked checked in StoveShare before it is requested.
            case 98:
                String savedMsg = getIntent().getStringExtra("palmple_message");
                JSONObject json = null;

                try {
                    json = new JSONObject(savedMsg);
                } catch (Exception e) {
                    // A missing or malformed message is only logged; the request below still goes
                    // ahead with WRITE_EXTERNAL_STORAGE alone.
                    StoveLogger.e(TAG, "", e);
                }

                List<String> permissionList = new ArrayList<String>();

                if (json != null && json.has("append_permissions")) {
                    Object permissions = json.opt("append_permissions");

                    if (permissions instanceof JSONArray) {
                        JSONArray array = (JSONArray) permissions;
                        for (int i=0; i<array.length(); i++) {
                            String p = array.optString(i);
                            permissionList.add(p);

                            StoveShare.setPermissionChecked(getApplicationContext(), p);
                        }
                    } else if (permissions instanceof String) {
                        String p = permissions.toString();
                        permissionList.add(p);

                        StoveShare.setPermissionChecked(getApplicationContext(), p);
                    }

                }

                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                StoveShare.setPermissionChecked(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

                // When checkPermission returns true, the SDK gets type 13 with code 0 and the
                // activity closes. Otherwise the activity stays open, and a result under
                // REQUEST_PERMISSION_CHECK is routed to the SDK in onRequestPermissionsResult.
                if (StoveSdk.getInstance().checkPermission(this, REQUEST_PERMISSION_CHECK, permissionList)) {
                    StoveNotifier.notifyBaseModel(new BaseResult(13, requestId, 0, "Success"));
                    finish();
                }

                return;
            case 301:
                // Only the consent dialog is shown here; the fragment container stays empty, and
                // dialogPushAgree reports the login itself.
                dialogPushAgree();
                return;
            case 99:
            	// Shows the alert with an OnSleepAccountListener. With isFlag true the cached
            	// member number is set to -1 before the SDK is invoked with 1; otherwise the user
            	// is logged out. The activity finishes in both cases.
            	StoveUtils.FragmentAlert.newInstance(requestId, Stove.getMemberNo(), Stove.getAccessToken(getApplicationContext()), new StoveUtils.OnSleepAccountListener() {
                    @Override
                    public void onAwake(boolean isFlag) {
                        if (isFlag) {
                            Stove.getAccountInfo().setMember_no(-1L);
                            StoveSdk.getInstance().invoke(StoveActivity.this, 1, null, requestId);
                        } else {
                            Stove.logout(StoveActivity.this);
                        }
                        finish();
                    }
                }).show(getSupportFragmentManager(), "dialog");
            	return;
            case 200:
                // Google+ share: content_description becomes the post text and content_url the
                // linked content; the outcome arrives in onActivityResult under
                // REQUEST_PLUS_SHARE.
                String text = getIntent().getStringExtra("content_description");
                String url = getIntent().getStringExtra("content_url");

                Intent shareIntent = new PlusShare.Builder(this)
                        .setType("text/plain")
                        .setText(text)
                        .setContentUrl(Uri.parse(url))
                        .getIntent();

                // onActivityResult reports success only for RESULT_OK, and anything else as -1.
                startActivityForResult(shareIntent, REQUEST_PLUS_SHARE);
                return;
            case 201 :
                String title = getIntent().getStringExtra("content_title");
                String description = getIntent().getStringExtra("content_description");
                String imageUrl = getIntent().getStringExtra("image_url");
                String contentUrl = getIntent().getStringExtra("content_url");

                // Facebook link share. Only non-empty extras are set on the builder, so any of the
                // four may be missing. Results are type 20: 0 on success, -1 on error, 39003 on
                // cancel, and 38002 when the dialog can't show the content; each one is followed
                // by finish().
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();

                if (!TextUtils.isEmpty(title)) {
                    builder.setContentTitle(title);
                }

                if (!TextUtils.isEmpty(description)) {
                    builder.setContentDescription(description);
                }

                if (!TextUtils.isEmpty(imageUrl)) {
                    builder.setImageUrl(Uri.parse(imageUrl));
                }

                if (!TextUtils.isEmpty(contentUrl)) {
                    builder.setContentUrl(Uri.parse(contentUrl));
                }

                ShareLinkContent linkContent = builder.build();
                ShareDialog dialog = new ShareDialog(this);

                // When canShow is false, nothing is displayed; 38002 "Not installed Facebook App"
                // is reported and the activity closes.
                if (dialog.canShow(linkContent)) {
                    // Registering on mFbManager links the callbacks to the result that
                    // onActivityResult forwards to the manager.
                    dialog.registerCallback(mFbManager, new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            StoveNotifier.notifyBaseModel(new BaseResult(20, requestId, 0, "Success"));
                            finish();
                        }

                        @Override
                        public void onError(FacebookException error) {
                            StoveLogger.e(TAG, "", error);

                            BaseResult result = new BaseResult(20, requestId, -1, "Fail");
                            StoveNotifier.notifyBaseModel(result);

                            finish();
                        }

                        @Override
                        public void onCancel() {
                            BaseResult result = new BaseResult(20, requestId, 39003, "Task canceled");
                            StoveNotifier.notifyBaseModel(result);

                            finish();

                        }
                    });

                    dialog.show(linkContent);
                } else {
                    StoveNotifier.notifyBaseModel(new BaseResult(20, requestId, 38002, "Not installed Facebook App"));
                    finish();
                }
                return;
            case 202 :
                // Facebook photo share of a local file. The image bounds are read first without
                // decoding pixels, and a power-of-two inSampleSize is then chosen so that the
                // decoded bitmap's longest side is at most 1024.
                String f_photoPath = getIntent().getStringExtra("image_path");

                if (new File(f_photoPath).exists()) {
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(f_photoPath, o);

                    int width = o.outWidth;
                    int height = o.outHeight;
                    // Only the longer side matters, so portrait and landscape images of the same
                    // size are scaled the same way.
                    int longestSide = Math.max(width, height);
                    int DEFAULT_IMAGE_SIZE = 1024;

                    if (longestSide > DEFAULT_IMAGE_SIZE) {
                        double longSizeScale = (float) DEFAULT_IMAGE_SIZE / longestSide;

                        o.outWidth = (int) (width * longSizeScale);
                        o.outHeight = (int) (height * longSizeScale);

                        // For a 3000x2000 image, sampleSize doubles from 1 to 2 (3000/2 = 1500,
                        // still above 1024) and then to 4 (3000/4 = 750), so the bitmap decodes at
                        // about 750x500. Images of 1024 or less skip this and decode at full size.
                        int sampleSize = 1;
                        while (longestSide / sampleSize > DEFAULT_IMAGE_SIZE) {
                            sampleSize *= 2;
                        }
                        o.inSampleSize = sampleSize;
                    }

                    // Turning inJustDecodeBounds off makes the second decodeFile return real
                    // pixels at the chosen sample size.
                    o.inJustDecodeBounds = false;
                    Bitmap bitmap = BitmapFactory.decodeFile(f_photoPath, o);

                    SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();

                    SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();

                    ShareDialog photoDialog = new ShareDialog(this);

                    // These callbacks report the same type 20 codes as the link share in case 201.
                    if (photoDialog.canShow(content)) {
                        photoDialog.registerCallback(mFbManager, new FacebookCallback<Sharer.Result>() {
                            @Override
                            public void onSuccess(Sharer.Result result) {
                                StoveNotifier.notifyBaseModel(new BaseResult(20, requestId, 0, "Success"));
                                finish();
                            }

                            @Override
                            public void onError(FacebookException error) {
                                StoveLogger.e(TAG, "", error);

                                BaseResult result = new BaseResult(20, requestId, -1, "Fail");
                                StoveNotifier.notifyBaseModel(result);

                                finish();
                            }

                            @Override
                            public void onCancel() {
                                BaseResult result = new BaseResult(20, requestId, 39003, "Task canceled");
                                StoveNotifier.notifyBaseModel(result);

                                finish();

                            }
                        });

                        photoDialog.show(content);
                    } else {
                        StoveNotifier.notifyBaseModel(new BaseResult(20, requestId, 38002, "Not installed Facebook App"));
                        finish();
                    }
                    return;
                }
                // A missing file falls through with fragment null, so the activity finishes
                // without any notification to the SDK.
                break;

            case 300:
                String type = "image/* video/* audio/*";
                if (!TextUtils.isEmpty(getIntent().getStringExtra(FILE_ATTACH_ACCEPT_TYPE))) {
                    type = getIntent().getStringExtra(FILE_ATTACH_ACCEPT_TYPE);
                }

                if (type.equals("image/*")) {
                    Intent dataIntent = new Intent();
                    dataIntent.setType(type);
                    dataIntent.setAction(Intent.ACTION_PICK);
                    dataIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

                    //Camera
                    Intent cIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Kept in a field because a capture app writes to this uri and may return no
                    // data; onActivityResult then fills the result in with it.
                    mMediaUri = createMediaUri(".JPG");
                    cIntent.putExtra(MediaStore.EXTRA_OUTPUT, mMediaUri);

                    Intent mediaChooser = Intent.createChooser(dataIntent, "");
                    // EXTRA_INITIAL_INTENTS adds the camera capture as an extra choice next to the
                    // apps that handle the pick intent.
                    mediaChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cIntent});
                    startActivityForResult(mediaChooser, REQUEST_FILE_ATTACH);
                } else if (type.equals("video/*")) {
                    Intent dataIntent = new Intent();
                    dataIntent.setType(type);
                    dataIntent.setAction(Intent.ACTION_PICK);
                    dataIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                    //Camera
                    Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    mMediaUri = createMediaUri(".mp4");

                    videoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mMediaUri);
                    Intent videoMedia = Intent.createChooser(dataIntent, "");
                    videoMedia.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{videoIntent});
                    startActivityForResult(videoMedia, REQUEST_FILE_ATTACH);
                } else {
                    Intent dataIntent = new Intent();
                    dataIntent.setAction(Intent.ACTION_PICK);
                    dataIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                    dataIntent.setType(type);
                    // No camera option on this path, so mMediaUri stays as it was, normally null,
                    // and a pick without data reaches messageCallback with a null uri.
                    startActivityForResult(dataIntent, REQUEST_FILE_ATTACH);
                }
                return;
            default:
                break;
        }

        // Reached by every case that breaks; a null fragment ends the activity here instead of
        // adding anything to the container.
        if (fragment == null) {
        	finish();
        }else {
        	addFragment(fragment);
        }
    }

    /**
     * Picks the launch-UI screen for uiNum 13 and stores its number in launchUiNum for onDestroy.
     * Without an isManual extra, palmple_message must be JSON with an integer ui_num. With
     * isManual, a popup notice opens and launchUiNum becomes 9 for "true" in any case, or 8
     * otherwise. Returns null when the message is missing, ui_num is unknown, or parsing fails,
     * and also for ui_num 11 on a non-guest account.
     */
    private Fragment selectLaunchUIFragment() {
        Fragment fragment = null;

        if (getIntent() != null) {
            String msg = getIntent().getStringExtra("palmple_message");
            String isManual = getIntent().getStringExtra("isManual");

            requestId = getIntent().getStringExtra("palmple_requestid");
            if (isManual == null) {
                // A missing message ends the activity at once; launchUiNum stays 0, so no closing
                // notification follows.
                if (StoveUtils.isNull(msg)) {
                    finish();
                    return fragment;
                }
                try {
                    JSONObject jsO = new JSONObject(msg);
                    // getInt throws when ui_num is absent or not numeric; the catch reports that
                    // as 32002, with launchUiNum still 0.
                    launchUiNum = jsO.getInt("ui_num");
                    WebViewFragment webviewFragment;
                    // Web-view screens get their ui_num as UI id; 11 opens registration for guest
                    // accounts (type 0), 4 opens settings, 17 logs out before showing the login
                    // screen, and 7 opens cross promotion.
                    switch (launchUiNum) {
                        case 1:
                        case 2:
                        case 3:
                        case 5:
                        case 6:
                        case 12:
                        case 13:
                            webviewFragment = new WebViewFragment();
                            webviewFragment.setUIID(launchUiNum);
                            fragment = webviewFragment;
                            break;
                        case 11:
                            if (Stove.getAccountType() == 0) {
                                RegisterFragment registerFragment = new RegisterFragment();
                                registerFragment.setRequestId(requestId);
                                fragment = registerFragment;
                            } else {
                                // This branch only notifies, leaving fragment null, and layoutInit
                                // then finishes the activity. Because launchUiNum is already 11,
                                // onDestroy also reports "Closed UI - 11".
                                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "must call guest account type.", launchUiNum));
                            }
                            break;
                        case 4 :
                            fragment = new SettingFragment();
                            break;
                        case 17 :
                            Stove.logout(this);
                            fragment = new StoveLoginFragment();
                            break;
                        case 7:
                            fragment = new CrossPromotionFragment();
                            boolean isHideOtherGame = false;
                            if (jsO.has("hide_other_game")) {
                                // hide_other_game defaults to false when the key is absent or not
                                // boolean-like, and the fragment receives it with the request id
                                // as request_id.
                                isHideOtherGame = jsO.optBoolean("hide_other_game", false);
                            }

                            Bundle bBundle = new Bundle();
                            bBundle.putString("request_id", requestId);
                            bBundle.putBoolean("hide_other_game", isHideOtherGame);
                            fragment.setArguments(bBundle);

                            break;
                        default:
                            // launchUiNum already holds the unknown value, so onDestroy also sends
                            // "Closed UI" for it when that value is positive and isn't 7 or 8; for
                            // example, ui_num 20 is reported as well.
                            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Params."));
                            finish();
                            break;
                    }
                } catch (JSONException e) {
                    StoveLogger.e(TAG, e.toString());
                    StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 32002, "Json Parsing Error."));
                    finish();
                }
            }else {
                if(isManual.equalsIgnoreCase("true")) { // Manual Notice.
                    launchUiNum = 9;
                } else { // Event Notice.
                    launchUiNum = 8;
                }
                fragment = new PopupNoticeFragment();
            }
        } else {
            finish();
        }

        return fragment;
    }

    /**
     * The first fragment is added with its class name as the tag, which the findFragmentByTag
     * lookups in onBackPressed rely on. Later calls replace it without a tag. Neither call adds a
     * back-stack entry.
     */
    private void addFragment(Fragment fragment){
        if(fragment == null){
            StoveLogger.e(TAG, "fragment is null");
            finish();
        }

        if(getSupportFragmentManager().findFragmentById(S.getIdsId(this, "palmple_container"))==null){
            getSupportFragmentManager().beginTransaction().add(S.getIdsId(this, "palmple_container"), fragment, fragment.getClass().getName()).commit();
        }else{
            getSupportFragmentManager().beginTransaction().replace(S.getIdsId(this, "palmple_container"), fragment).commit();
        }
    }

    /**
     * With a back stack, terms screens ignore back. When the top entry is named after
     * AccountFragment, a ResetPasswordFragment in its confirm view that isn't already going back
     * handles back itself; otherwise the default pops the stack. With an empty stack, each tagged
     * fragment found is handled its own way: settings and web view use the default, popup notice
     * and cross promotion close, and MyCard gets its own onBackPressed. If none is found, back
     * does nothing.
     */
    @Override
    public void onBackPressed() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count > 0) {
        	// Any exception here, such as from an empty container, is ignored and handling
        	// continues with the back-stack checks.
        	try {
            // Fragment에 따른 BackPress 조작
        	Fragment current = getSupportFragmentManager().findFragmentById(S.getIdsId(this, "palmple_container"));
            if(current.getClass().getName().contains("UserAgreeNewFragment")){
                return;
            }
        	}catch(
                    Exception e
                    ){}

            // AccountFragment on top of the back stack: ResetPasswordFragment may handle back itself
            FragmentManager.BackStackEntry backStackEntry = getSupportFragmentManager().getBackStackEntryAt(count - 1);
            if(backStackEntry.getName() != null && backStackEntry.getName().equalsIgnoreCase(AccountFragment.class.getName())) {
                ResetPasswordFragment resetPasswordFragment = (ResetPasswordFragment) getSupportFragmentManager().findFragmentByTag(ResetPasswordFragment.class.getName());
                if(resetPasswordFragment != null) {
                    if(!resetPasswordFragment.isBack() && resetPasswordFragment.isConfirmView()) {
                        resetPasswordFragment.onBackPressed();
                    } else {
                        super.onBackPressed();
                    }
                }
                else {
                    super.onBackPressed();
                }
            }
            else {
                super.onBackPressed();
            }
        } else {
            // In this class only addFragment sets a tag, the class name, so these lookups find a
            // fragment that was the container's first one.
            SettingFragment settingfragment = (SettingFragment) getSupportFragmentManager().findFragmentByTag(SettingFragment.class.getName());
            WebViewFragment webviewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag(WebViewFragment.class.getName());
            PopupNoticeFragment popupnoticeFragment = (PopupNoticeFragment) getSupportFragmentManager().findFragmentByTag(PopupNoticeFragment.class.getName());
            CrossPromotionFragment exitPopupFragment = (CrossPromotionFragment) getSupportFragmentManager().findFragmentByTag(CrossPromotionFragment.class.getName());
            MyCardIabFragment myCardIabFragment = (MyCardIabFragment) getSupportFragmentManager().findFragmentByTag(MyCardIabFragment.class.getCanonicalName());


            if (settingfragment != null) {
            	super.onBackPressed();
            }
            if (webviewFragment != null) {
            	super.onBackPressed();
            }
            if (popupnoticeFragment != null) {
            	popupnoticeFragment.close(true);
            }
            if(exitPopupFragment != null) {
                exitPopupFragment.close();
            }

            if (myCardIabFragment != null) {
                myCardIabFragment.onBackPressed();
            }
        }
    }

    /**
     * Every result is first offered to all hosted fragments and to the Facebook callback manager.
     * This method then handles the two request codes that this activity starts itself, and it
     * finishes the activity after each of them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	StoveLogger.d(TAG, "onActivityResult() requestCode : " +requestCode + " resultCode : " + resultCode);
    	List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if(fragments != null){
	        // The list returned by getFragments can contain null slots for removed fragments, so
	        // each entry is checked.
	        for(Fragment f:fragments){
	        	if(f != null){
	        		f.onActivityResult(requestCode, resultCode, data);
	        	}
	        }
        }

        if (mFbManager != null) {
            mFbManager.onActivityResult(requestCode, resultCode, data);
        }

        if (REQUEST_PLUS_SHARE == requestCode) {
            if (resultCode == RESULT_OK) {
                StoveNotifier.notifyBaseModel(new BaseResult(20, requestId, 0, "Success"));
                finish();
            } else {
                StoveNotifier.notifyBaseModel(new BaseResult(20, requestId, -1, "Fail"));
                finish();
            }
        } else if (requestCode == REQUEST_FILE_ATTACH) {
            if (resultCode == RESULT_OK) {

                // A camera capture may return no Intent, or one without data; the uri from
                // createMediaUri is filled in so the handler receives the file the camera wrote
                // to.
                if (data == null) {
                    data = new Intent();
                    data.setData(mMediaUri);
                } else if (data != null && data.getData() == null) {
                    data.setData(mMediaUri);
                }

                // The handler receives message what 0 carrying the Intent, or null on cancel or
                // failure; with no handler set, the result is dropped.
                if (messageCallback != null) {
                    Message.obtain(messageCallback, 0, data).sendToTarget();
                }
            } else {
                if (messageCallback != null) {
                    Message.obtain(messageCallback, 0, null).sendToTarget();
                }
            }

            // Both are cleared after one delivery so that a later attach can't reuse the old
            // output uri or handler.
            mMediaUri = null;
            messageCallback = null;
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only for a logged-in member (member number above 0), and only while the container holds
        // a fragment other than the update, ban or notice screen, is the heartbeat service told to
        // run.
        if(Stove.getMemberNo() > 0) {
            Fragment f = getSupportFragmentManager().findFragmentById(S.getIdsId(this, "palmple_container"));
            if(f != null
                    && !UpdateFragment.class.getName().equals(f.getClass().getName())
                    && !BanFragment.class.getName().equals(f.getClass().getName())
                    && !NoticeFragment.class.getName().equals(f.getClass().getName())) {
                Intent intent = new Intent(this, HeartbeatService.class);
                intent.putExtra("EXTRA:service_running", true);
                startService(intent);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unlike onResume, the stop signal is sent for a logged-in member whatever screen is
        // showing.
        if(Stove.getMemberNo() > 0) {
            Intent intent = new Intent(this, HeartbeatService.class);
            intent.putExtra("EXTRA:service_running", false);
            startService(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is released first. "Closed UI" is then reported only for launch UIs (uiNum
        // 13) that chose a sub-screen, except the event notice (8) and cross promotion (7); a
        // manual notice (9) is reported. For example, ui_num 4 sends code 0 with "Closed UI - 4".
        mPresenter.destroy();

        StoveLogger.d(TAG, "destory stove activity");
        if (uiNum == 13
                && launchUiNum > 0
                && launchUiNum != 8
                && launchUiNum != 7) {
            StoveToast.showDevToast(this, "LaunchUI", 0, "Closed UI - " + launchUiNum);
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Closed UI - " + launchUiNum, launchUiNum));
        }

        // RequestQueue Cancel
        if (mQueue != null) {
            // Cancels only requests tagged with TAG; in this class that is the push-consent
            // request. The queue's threads are then stopped.
            mQueue.cancelAll(TAG);
            mQueue.stop();
        }

        super.onDestroy();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * REQUEST_PERMISSION_CHECK results stop at the SDK. All other codes, including
     * StartFragment.REQUEST_PERMISSION_GET_ACCOUNT, end up at the container's current fragment.
     */
    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        StoveLogger.d(TAG, "onRequestPermissionsResult() - " + requestCode);

        // REQUEST_PERMISSION_CHECK results go only to the SDK along with requestId and are not
        // forwarded to the fragment. StartFragment.REQUEST_PERMISSION_GET_ACCOUNT breaks out
        // instead, so the current fragment receives it as well.
        switch (requestCode) {
            case REQUEST_PERMISSION_CHECK:
                StoveSdk.getInstance().requestPermissionsResult(this, requestId, permissions, grantResults);
                return;
            case StartFragment.REQUEST_PERMISSION_GET_ACCOUNT:
                // A GET_ACCOUNT result reaches a showing StartFragment twice: first through
                // startPermissionResult, then through its own onRequestPermissionsResult below.
                Fragment startCandidate = getSupportFragmentManager().findFragmentById(S.getIdsId(this, "palmple_container"));
                if (startCandidate instanceof StartFragment) {
                    StartFragment startFragment = (StartFragment)startCandidate;
                    // Only the first grant result decides; an empty array, as with an interrupted
                    // request, counts as denied.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startFragment.startPermissionResult(true);
                    } else {
                        startFragment.startPermissionResult(false);
                    }
                } else {
                    // When another fragment is showing, the result is only logged here and is
                    // still forwarded below.
                    StoveLogger.e(TAG, "StartFragment is null");
                }
                break;
            default :
                break;
        }

        // Forward the result to the current fragment.
        Fragment f = getSupportFragmentManager().findFragmentById(S.getIdsId(this, "palmple_container"));
        if(f != null) {
            f.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

	/**
	 * Maps an action string, matched ignoring case, to the next screen. Most actions replace the
	 * container's fragment without a back-stack entry. SLEEP shows an alert, PUSH shows the
	 * consent dialog, and an unknown action does nothing. data carries JSON read through toString
	 * for NOTICE, BAN and UPDATE, and a Bundle for TERMS_JOIN; the other actions don't use it.
	 */
	@Override
	public void onReceive(String requestId, String action, Object data) {
    	if(action.equalsIgnoreCase("com.palmple.action.NOTICE")) {
            NoticeFragment fragment = new NoticeFragment();
            // NOTICE and UPDATE parse data's text into model objects with Gson; only the notice
            // screen also receives the request id.
            fragment.setNoticeInfo(requestId, StoveGson.gson.fromJson(data.toString(), NoticeInfo.class));
            getSupportFragmentManager().beginTransaction().replace(S.getIdsId(this, "palmple_container"), fragment).commit();
		} else if(action.equalsIgnoreCase("com.palmple.action.BAN")) {
            Bundle bundle = new Bundle();
            bundle.putString("palmple_requestid", requestId);
            bundle.putString("palmple_message", data.toString());

            Fragment f = new BanFragment();
            f.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(S.getIdsId(this, "palmple_container"), f).commit();
		} else if(action.equalsIgnoreCase("com.palmple.action.UPDATE")) {
            UpdateFragment fragment = new UpdateFragment();
            fragment.setUpdateInfo(StoveGson.gson.fromJson(data.toString(), UpdateInfo.class));
            getSupportFragmentManager().beginTransaction().replace(S.getIdsId(this, "palmple_container"), fragment).commit();
		} else if(action.equalsIgnoreCase("com.palmple.action.TERMS")) {
	    	// The same arguments as layoutInit's cases 1 and 22.
	    	Fragment f = new UserAgreeNewFragment();
	    	Bundle bundle = new Bundle();
	    	bundle.putInt("uiID", 1);
            bundle.putInt("stove_term_type", 2);
	    	f.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(S.getIdsId(this, "palmple_container"), f).commit();
		} else if (action.equalsIgnoreCase("com.palmple.action.SLEEP")) {
			// On isFlag true, auto-login is repeated and its response handled like a login. Tokens
			// are saved, then a notice opens, or an update that must be shown, or on first play
			// the push consent for guests (account type 0) or the terms for others; otherwise
			// notifyLogin reports the login. On false the user is logged out.
			StoveUtils.FragmentAlert.newInstance(requestId, Stove.getMemberNo(), Stove.getAccessToken(getApplicationContext()), new StoveUtils.OnSleepAccountListener() {
				@Override
				public void onAwake(boolean isFlag) {
					if(isFlag){
                        mPresenter.requestAutologin(true, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject json) {
                                StoveProgress.destroyProgressBar();

                                int errCode = json.optInt("return_code");
                                String errMsg = json.optString("return_message");

                                if(errCode == 0){
                                    AccountInfo accInfo = null;
                                    JSONObject accountInfo = json.optJSONObject("account_info");
                                    if(accountInfo != null){
                                        accInfo = StoveGson.gson.fromJson(accountInfo.toString(), AccountInfo.class);
                                        // expires_in is parsed as a long, and the tokens are read
                                        // from the top level of the response rather than from
                                        // account_info.
                                        mPresenter.saveLoginInfo(accInfo, Long.parseLong(json.optString("expires_in")), json.optString("access_token"), json.optString("refresh_token"));
                                    }

                                    // A notice takes priority over everything else: when
                                    // notice_info is present, the update check and the login
                                    // notification are skipped.
                                    JSONObject info = json.optJSONObject("notice_info");
                                    if(info != null){
                                        StoveLogger.d(TAG, "NoticeMessage!!");
                                        onReceive(StoveActivity.this.requestId, "com.palmple.action.NOTICE", info);
                                    }else {
                                        JSONObject updateInfo = json.optJSONObject("update_info");
                                        if(updateInfo != null) {
                                            int updateCode = updateInfo.optInt("update_code");
                                            // update_code 2 always opens the update screen, and 1
                                            // does so only while Stove.getUpdateCancelState() is
                                            // false. Other codes fall through to the login result;
                                            // returning here skips the notification.
                                            if (updateCode == 2 || (updateCode == 1 && !Stove.getUpdateCancelState())) { // Mandatory or not yet cancelled update
                                                onReceive(StoveActivity.this.requestId, "com.palmple.action.UPDATE", updateInfo);
                                                return;
                                            }
                                        }

                                        // game_first_play_yn "Y" chooses the first-play flow; for
                                        // guests, PUSH leads through dialogPushAgree to
                                        // notifyLogin. Any other value, or missing account info,
                                        // reports the login now.
                                        if (accInfo != null && "Y".equals(accInfo.getGame_first_play_yn())) {
                                            if (accInfo.getAccount_type() == 0) {
                                                onReceive(StoveActivity.this.requestId, "com.palmple.action.PUSH", null);
                                            } else {
                                                onReceive(StoveActivity.this.requestId, "com.palmple.action.TERMS", null);
                                            }
                                        } else {
                                            notifyLogin(StoveActivity.this, StoveActivity.this.requestId, errCode, errMsg, accInfo);
                                        }
                                    }
                                }else{
                                    // Code 10122 opens the ban screen with the response's
                                    // notice_info. Other errors show a dismiss-only alert and
                                    // leave the activity open on the current screen.
                                    if(errCode == 10122){
                                        onReceive(StoveActivity.this.requestId, "com.palmple.action.BAN", json.optJSONObject("notice_info"));
                                    }else{
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(StoveActivity.this);
                                        alertDialog.setMessage(errMsg);
                                        alertDialog.setCancelable(false);
                                        alertDialog.setPositiveButton(S.getStringId(StoveActivity.this, "register_ui_button_confirm"), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                                        alertDialog.show();
                                    }
                                }
                            }
                        });
					}else{
						Stove.logout(StoveActivity.this);
					}
				}
			}).show(getSupportFragmentManager(), "dialog");
		} else if(action.equalsIgnoreCase("com.palmple.action.TERMS_GUEST")) {
	    	Bundle bundle = new Bundle();
	    	// Guest terms opened from here use uiID 21 with term type 1, the same arguments as
	    	// layoutInit's case 21.
	    	bundle.putInt("uiID", 21);
            bundle.putInt("stove_term_type", 1);
	    	Fragment f = new UserAgreeNewFragment();
	    	f.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(S.getIdsId(this, "palmple_container"), f).commit();
		} else if(action.equalsIgnoreCase("com.palmple.action.TERMS_JOIN")) {
			// Only a Bundle of join fields is accepted; any other data is ignored and the screen
			// stays unchanged. The fields are copied first, so uiID and term type override
			// same-named keys, as in layoutInit's case 25.
			if(data instanceof Bundle) {
				Bundle bundle = new Bundle();
				bundle.putAll((Bundle) data);
				bundle.putInt("uiID", 25);
				bundle.putInt("stove_term_type", 1);

				Fragment f = new UserAgreeNewFragment();
				f.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().replace(S.getIdsId(this, "palmple_container"), f).commit();
			}
		} else if(action.equalsIgnoreCase("com.palmple.action.CHANGE_PASSWD")) {
            Fragment fragment = new ChangePasswdFragment();
            Bundle fargs = new Bundle();
            fargs.putString("palmple_requestid", requestId);
            fragment.setArguments(fargs);
            getSupportFragmentManager().beginTransaction().replace(S.getIdsId(this, "palmple_container"), fragment).commit();
		} else if(action.equalsIgnoreCase("com.palmple.action.LOGIN")) {
            // LOGIN always opens the start screen; START chooses between start and quick login by
            // the saved recent-login list, as layoutInit's case 0 does.
            getSupportFragmentManager().beginTransaction().replace(S.getIdsId(this, "palmple_container"), new StartFragment()).commit();
		} else if(action.equalsIgnoreCase("com.palmple.action.START")) {
            ArrayList<AccountInfo> recentList = StoveLoginInfoManager.getRecentLoginInfo(StoveActivity.this);
            Fragment f;
            if(recentList == null || recentList.size() <= 0) {
                f = new StartFragment();
            } else {
                f = new EasyLoginFragment();
                ((EasyLoginFragment)f).setRecentLoginList(recentList);
            }
            getSupportFragmentManager().beginTransaction().replace(S.getIdsId(this, "palmple_container"), f).commit();
        } else if(action.equalsIgnoreCase("com.palmple.action.PUSH") ) {
            dialogPushAgree();
        }
	}
	
	/**
	 * Reports a login result to the SDK. Without account info, only the code and message are sent
	 * and the activity stays open. With account info, the refresh token and account type are
	 * saved. Account type 1 joins the recent-login list that feeds the quick-login screen, and
	 * type 0 stores its refresh token as the guest token. A LoginInfo with the member fields is
	 * then sent.
	 */
	protected void notifyLogin(Context ctx, String requestId, int code, String msg, AccountInfo accInfo) {
        if(accInfo == null) {
            StoveToast.showDevToast(ctx, "Login", code, msg);
            StoveNotifier.notifyLogin(new LoginModel(requestId, code, msg));
        } else {
            StoveShare.setLoginRefreshToken(ctx, accInfo.getRefresh_token());
            StoveShare.setLoginType(ctx, accInfo.getAccount_type());

            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setAccountType(accInfo.getAccount_type());

            if(accInfo.getAccount_type() == 1) {
                StoveLoginInfoManager.addRecentLoginInfo(ctx, accInfo);
            } else if (accInfo.getAccount_type() == 0) {
                StoveFile.setGuestRefreshToken(accInfo.getRefresh_token());
            }

            String memberId = accInfo.getMemberId();
            // A null member id is normalized so LoginInfo receives a non-null string.
            if(TextUtils.isEmpty(memberId)){
                loginInfo.setMemberId("");
            }else{
                loginInfo.setMemberId(accInfo.getMemberId());
            }

            loginInfo.setMemberNo(accInfo.getMember_no());
            loginInfo.setNickname(accInfo.getAccount_nickname());
            loginInfo.setProfileImgUrl(accInfo.getProfile_img_url());
            loginInfo.setGame_access_token(accInfo.getGame_access_token());

            StoveToast.showDevToast(ctx, "Login", code, msg);
            StoveNotifier.notifyLogin(new LoginModel(requestId, code, msg, loginInfo));

            // isFinishing stops a second finish() when a callback arrives after the activity has
            // already started closing.
            if(!isFinishing()){
                finish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds a file uri under the public DCIM directory's Camera folder, named by the current time
     * in yyyyMMdd_hhmmss format followed by ext. Only the directory is created here; the file
     * itself is left for the capture app to write.
     */
    private Uri createMediaUri(String ext) {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera";
        String fileName = DateFormat.format("yyyyMMdd_hhmmss", new Date()).toString() + ext;
        File dir = new File(path);

        if(!dir.exists()){
            dir.mkdirs();
        }
        File mediaFile = new File(path + "/" + fileName);
        return Uri.fromFile(mediaFile);
    }
}
