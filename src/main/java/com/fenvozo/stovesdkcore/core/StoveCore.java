/*
 * Routes integer API ids from the host game to SDK handlers and reports their outcomes, each
 * tagged with a request id, through the static StoveNotifier. Most handlers run one chain: check
 * Stove.isInitialize(), then a login test, then the parameters, then Stove.isValidAccessToken().
 * An expired token goes through the static refreshAccessToken, after which the handler runs again,
 * and server codes 11236 or 90001 trigger the same refresh-and-retry. initialize (id 0) must
 * succeed first, since it creates mPresenter, marks the SDK initialized and sets the market type
 * that purchase, restore and setCharacter read later. Logins (ids 1 or 16) end in processLogin,
 * which either opens a StoveActivity screen or notifies the result, and setCharacter (id 7) then
 * sets the login flag, starts HeartbeatService and restores unfinished purchases.
 */
package com.fenvozo.stovesdkcore.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.fenvozo.feed.listener.FeedViewCloseListener;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdk.fragment.PopupNoticeAppFragment;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.FeedBridge;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.data.StoveLoginInfoManager;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.gcm.GCMRegistrationIntentService;
import com.fenvozo.stovesdkcore.iab.google.IabHelper;
import com.fenvozo.stovesdkcore.iab.google.IabResult;
import com.fenvozo.stovesdkcore.iab.google.Inventory;
import com.fenvozo.stovesdkcore.iab.google.Purchase;
import com.fenvozo.stovesdkcore.iab.tstore.CommandBuilder;
import com.fenvozo.stovesdkcore.iab.tstore.OneStoreUtils;
import com.fenvozo.stovesdkcore.loader.CrossPromotionLoader;
import com.fenvozo.stovesdkcore.loader.GameAccessTokenLoader;
import com.fenvozo.stovesdkcore.loader.GetMarketGameListLoader;
import com.fenvozo.stovesdkcore.loader.GetPushLoader;
import com.fenvozo.stovesdkcore.loader.InitializeLoader;
import com.fenvozo.stovesdkcore.loader.ItemInfoLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.LogoutLoader;
import com.fenvozo.stovesdkcore.loader.RefreshAccessTokenLoader;
import com.fenvozo.stovesdkcore.loader.RestoreConfirmOrderLoader;
import com.fenvozo.stovesdkcore.loader.SetPushLoader;
import com.fenvozo.stovesdkcore.loader.UnregisterLoader;
import com.fenvozo.stovesdkcore.loader.ValidCharacterLoader;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.AutoLoginResult;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.CancelSubscribeModel;
import com.fenvozo.stovesdkcore.models.ConfigInfoModel;
import com.fenvozo.stovesdkcore.models.CrossPromotionResult;
import com.fenvozo.stovesdkcore.models.GameAccessTokenModel;
import com.fenvozo.stovesdkcore.models.GameAccessTokenResult;
import com.fenvozo.stovesdkcore.models.GetMarketGameListResult;
import com.fenvozo.stovesdkcore.models.GetMemberPushResult;
import com.fenvozo.stovesdkcore.models.GetPushModel;
import com.fenvozo.stovesdkcore.models.GetPushResult;
import com.fenvozo.stovesdkcore.models.GetSubscribeModel;
import com.fenvozo.stovesdkcore.models.HasGrantedPermission;
import com.fenvozo.stovesdkcore.models.InitializeModel;
import com.fenvozo.stovesdkcore.models.InitializeResult;
import com.fenvozo.stovesdkcore.models.ItemInfoModel;
import com.fenvozo.stovesdkcore.models.JoinResult;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.LoginInfo;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.LogoutModel;
import com.fenvozo.stovesdkcore.models.LogoutResult;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.models.NoticeListInfo;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.models.PopupNoticeListInfo;
import com.fenvozo.stovesdkcore.models.PopupNoticeListManualInfo;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.RefreshAccessTokenResult;
import com.fenvozo.stovesdkcore.models.SetPushModel;
import com.fenvozo.stovesdkcore.models.SetPushResult;
import com.fenvozo.stovesdkcore.models.UnregisterModel;
import com.fenvozo.stovesdkcore.models.UnregisterResult;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.models.ValidCharacterModel;
import com.fenvozo.stovesdkcore.models.ValidCharacterResult;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.fenvozo.stovesdkcore.models.facebook.FBLoginStateResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.models.online.OnlineSettingInterface;
import com.fenvozo.stovesdkcore.network.StoveHttpResponse;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.presenter.LoginPresenter;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stovesdkcore.utils.Packet;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUncaughtExceptionHandler;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoveCore {

    /**
     * Log tag passed to every StoveLogger call in this class.
     */
    public static final String TAG = "StoveCore";

    private static boolean isRegisterReceiver = false;
    /**
     * Static, so one flag covers every StoveCore instance. It is set while a permission dialog is
     * open and cleared by that dialog's dismiss listener or OK handler, depending on the method,
     * or when building the dialog throws. While it is set, the show methods return at once and
     * checkPermission starts no runtime request.
     */
    private static boolean isShowNeedPermDlg = false;
    /**
     * Set to true by launchUI once its checks pass, and by the MYCARD_STORE purchase route in
     * displayPalmpleUI. pause reads it to leave the heartbeat service alone, and resume sets it
     * back to false. Being static, it is shared by every instance.
     */
    private static boolean isLaunchUICalled = false;
    /**
     * Rebuilt on each successful logout or unregister of an account whose type is 9. The
     * connection callbacks read this field to sign out or revoke access and then to disconnect the
     * client.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Created by initialize after its network check and before the online settings load. autoLogin
     * and the token branch of guestLogin skip their request when it is null. The join branch of
     * guestLogin and getResource call it without a null test, so they rely on initialize having
     * run on this same instance.
     */
    private LoginPresenter mPresenter;
    /**
     * The single back-stack listener used by overlay popup notices (UI 8 and 9). Each new overlay
     * removes the registered listener and wraps it in a new one, and a listener clears this field
     * once the back stack is empty.
     */
    private FragmentManager.OnBackStackChangedListener mBackStackListener = null;
    /**
     * Holds the StoveUncaughtExceptionHandler that a successful initialize installs as the default
     * handler for all threads; destroy sets this field to null.
     */
    private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;

    public void addStoveObserver(StoveNotifier.StoveObserver observer) {
        // StoveNotifier.addStoveObserver is a static call, so the observer is not tied to this
        // instance; notifications raised by every handler in this class go to whatever
        // StoveNotifier has registered.
        StoveNotifier.addStoveObserver(observer);
    }

    public void onCreate(Activity activity) {

    }


    public boolean getAutoLoginStatus(Context context) {
        // Reports only whether StoveShare holds a login refresh token. Nothing is sent to the
        // server, so an expired or revoked token still gives true. autoLogin tests the same stored
        // token, together with the SMS auto-login flag, to choose between the START screen and the
        // silent request.
        if (StoveUtils.isNull(StoveShare.getLoginRefreshToken(context))) {
            return false;
        }
        return true;
    }

    public void showNeedContactPermissionDialog(Activity activity, DialogInterface.OnClickListener onClickListener) {
        // The guard makes a second call return without a dialog while one is open. The message
        // resource is formatted with the app label, and the OK button runs only the caller's
        // listener, so clearing the guard is left to the dismiss listener below.
        if (!isShowNeedPermDlg) {
            isShowNeedPermDlg = true;
            try {
                String permDenyMsg = activity.getString(S.getStringId(activity, "main_alert_error_not_contact_permission"), StoveUtils.getAppLabel(activity));
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
                alertBuilder.setMessage(permDenyMsg);
                alertBuilder.setNegativeButton(android.R.string.ok, onClickListener);
                alertBuilder.setCancelable(false);
                // AlertDialog.Builder.setOnDismissListener exists only from API 17, so the guard
                // reset on dismiss is attached only from that level on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    alertBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            isShowNeedPermDlg = false;
                        }
                    });
                }
                alertBuilder.show();
            } catch (Exception error) {
                // If resources or the dialog throw, the guard is cleared so a later call can try
                // again.
                isShowNeedPermDlg = false;
            }
        }
    }

    public void showNeedPermissionDialog(final Context context) {
        // Same single-dialog guard as above. The message comes from Stove.getPermDenyMsg(), which
        // loadPermissionMetaData fills from the manifest meta-data permission.deny.msg on every
        // resume; when it is empty the bundled resource text is used.
        if (!isShowNeedPermDlg) {
            isShowNeedPermDlg = true;
            try {
                String permDenyMsg = Stove.getPermDenyMsg();
                if (TextUtils.isEmpty(permDenyMsg)) {
                    permDenyMsg = context.getString(S.getStringId(context, "main_alert_error_not_permission"), StoveUtils.getAppLabel(context));
                }
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                alertBuilder.setMessage(permDenyMsg);
                alertBuilder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The guard is cleared in this handler because the dialog cannot be
                        // cancelled and this is its only button.
                        dialog.dismiss();
                        isShowNeedPermDlg = false;
                        if (context instanceof Activity) {
                            // With the manifest action "finish" the activity is closed and no
                            // result is sent; any other action reports api 11 failure instead.
                            if ("finish".equalsIgnoreCase(Stove.getPermCheckAction())) {
                                ((Activity) context).finish();
                            } else if (!"finish".equalsIgnoreCase(Stove.getPermCheckAction())) {
                                // This overload has no request id, so the failure goes out with an
                                // empty one. When the context is not an Activity, neither branch
                                // runs and nothing is sent.
                                BaseResult returnModel = new BaseResult(11, "", -1, "Fail");
                                StoveNotifier.notifyBaseModel(returnModel);
                            }
                        }
                    }
                });
                alertBuilder.setCancelable(false);
                alertBuilder.show();
            } catch (Exception error) {
                isShowNeedPermDlg = false;
            }
        }
    }

    public void showNeedPermissionDialog(final Context context, final String requestId, DialogInterface.OnDismissListener onDismissListener) {
        // Variant used by requestPermissionsResult. Failures carry api 13 and the caller's
        // requestId, and the caller's dismiss listener runs after the OK handler dismisses the
        // dialog. If the guard is already set, no dialog opens and no result follows for this
        // request.
        if (!isShowNeedPermDlg) {
            isShowNeedPermDlg = true;
            try {
                String permDenyMsg = Stove.getPermDenyMsg();
                if (TextUtils.isEmpty(permDenyMsg)) {
                    permDenyMsg = context.getString(S.getStringId(context, "main_alert_error_not_permission"), StoveUtils.getAppLabel(context));
                }
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                alertBuilder.setMessage(permDenyMsg);
                alertBuilder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isShowNeedPermDlg = false;
                        if (context instanceof Activity) {
                            if ("finish".equalsIgnoreCase(Stove.getPermCheckAction())) {
                                ((Activity) context).finish();
                            } else if (!"finish".equalsIgnoreCase(Stove.getPermCheckAction())) {
                                // Sent only for actions other than "finish". When
                                // requestPermissionsResult supplied the dismiss listener, a
                                // second, JSON result for the same request id follows once the
                                // dialog closes.
                                BaseResult returnModel = new BaseResult(13, requestId, -1, "Fail");
                                StoveNotifier.notifyBaseModel(returnModel);
                            }
                        }
                    }
                });
                alertBuilder.setCancelable(false);
                // The dismiss listener, and so the caller's follow-up work, is attached only on
                // API 17 and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    alertBuilder.setOnDismissListener(onDismissListener);
                }
                alertBuilder.show();
            } catch (Exception error) {
                isShowNeedPermDlg = false;
            }
        }
    }

    public static boolean existPermissionInManifest(Context context, String permission) {
        // Looks only at permissions declared in the manifest, not at whether they are granted.
        // Matching is exact and case-sensitive. A package that requests no permissions, or any
        // exception from PackageManager, gives false.
        boolean exist = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null) {
                int length = packageInfo.requestedPermissions.length;
                for (int i = 0; i < length; i++) {
                    String name = packageInfo.requestedPermissions[i];
                    if (name.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (Exception error) {
        }
        return exist;
    }

    public void hasGrantedPermission(Context context, String requestId, JSONObject params) {
        // The only validation is the presence of the "permission" key; the value is then read with
        // optString, which turns a non-string value into its text.
        if (!params.has("permission")) {
            BaseResult returnModel = new BaseResult(12, requestId, 39002, "Invalid Param");
            StoveNotifier.notifyBaseModel(returnModel);
            return;
        }
        String permission = params.optString("permission");
        // The cast relies on invoke forwarding api 12 here only for Activity contexts.
        boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
        // shouldShowRequestPermissionRationale is false both before the first request and after
        // the user chose not to be asked again. To tell these apart, a permission not yet marked
        // by androidPermissionCheck is reported with shouldShow true. Example: a permission never
        // passed to api 11 reports true even when the system answer is false.
        if (StoveShare.isPermissionChecked(context, permission) == false) {
            shouldShow = true;
        }

        // Granted gives return code 0 "Success", anything else -1 "Fail"; both models carry the
        // permission name and the shouldShow flag.
        int hasGranted = ContextCompat.checkSelfPermission(context, permission);
        BaseResult returnModel = null;
        if (hasGranted == PackageManager.PERMISSION_GRANTED) {
            returnModel = new HasGrantedPermission(requestId, 0, "Success", permission, shouldShow);
        } else {
            returnModel = new HasGrantedPermission(requestId, -1, "Fail", permission, shouldShow);
        }
        StoveNotifier.notifyBaseModel(returnModel);
    }

    public List<String> listDeniedPermission(Activity activity, List<String> needPermissions) {
        // Returns, in input order, the permissions the system currently reports as denied; an
        // empty input list gives an empty result.
        ArrayList<String> listDeniedPerms = new ArrayList<String>();
        // A null list stands for the default requirement, WRITE_EXTERNAL_STORAGE alone. The
        // replacement list is local to this call, so the caller's reference stays null.
        if (needPermissions == null) {
            needPermissions = new ArrayList<String>();
            needPermissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        for (String permission : needPermissions) {
            int hasGranted = ContextCompat.checkSelfPermission(activity, permission);
            if(hasGranted == PackageManager.PERMISSION_DENIED) {
                listDeniedPerms.add(permission);
            }
        }
        return listDeniedPerms;
    }

    public void requestPermissionsResult(final Activity activity, final String requestId, String[] permissions, int[] grantResults) {
        // Expected to receive the arguments of the host's onRequestPermissionsResult for a request
        // that checkPermission started. Denied names are collected first because the dismiss
        // listener below reports them.
        final ArrayList<String> deniedPermission = new ArrayList<String>();
        for(int i=0;i<permissions.length;i++) {
            // The try covers a grantResults array shorter than permissions: each unmatched name
            // throws ArrayIndexOutOfBoundsException, is printed and is not counted as denied.
            // Example: permissions [A, B] with grantResults [DENIED] gives denied [A].
            try {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if(grantResult == PackageManager.PERMISSION_DENIED) {
                    deniedPermission.add(permission);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Checked after the loop but before any UI, since the dialog needs a live activity; this
        // early exit reports api 13 failure with -1.
        if(activity == null || activity.isFinishing()) {
            BaseResult returnModel = new BaseResult(13, requestId, -1, "Activity is Null or Finished");
            StoveNotifier.notifyBaseModel(returnModel);
            return;
        }

        // Any denial leads to the permission dialog. When the system returns empty arrays, nothing
        // is collected and the success branch below runs.
        if(deniedPermission.size() > 0) {
            showNeedPermissionDialog(activity, requestId, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Runs after the OK handler has dismissed the dialog. The JSON carries api 13,
                    // the request id, -1 and the denied names, so the caller learns which
                    // permissions were refused, and it goes out through notifyHelpMessage rather
                    // than as a BaseResult.
                    JSONObject response = new JSONObject();
                    try {
                        response.put("api_id", 13);
                        response.put("request_id", requestId);
                        response.put("return_code", -1);
                        response.put("return_message", "Android permission denied.");
                        JSONArray arrDeniedPermission = new JSONArray();
                        for(int i=0;i<deniedPermission.size();i++) {
                            arrDeniedPermission.put(deniedPermission.get(i));
                        }
                        response.put("denied_permissions", arrDeniedPermission);
                        StoveNotifier.notifyHelpMessage(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The isFinishing() test skips the call when the OK handler has already
                    // finished the activity under the "finish" action.
                    if(!activity.isFinishing()) activity.finish();
                }
            });
        } else {
            // Success
            BaseResult returnModel = new BaseResult(13, requestId, 0, "Success");
            // No dialog on success: the result goes out first and then the activity is closed, as
            // in the denied branch.
            StoveNotifier.notifyBaseModel(returnModel);
            if(!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public boolean checkPermission(Activity activity, int requestId) {
        // Uses the default permission list, WRITE_EXTERNAL_STORAGE alone.
        return checkPermission(activity, requestId, null);
    }

    public boolean checkPermission(Activity activity, int requestId, List<String> needPermissions) {
        // Returns true when nothing is denied and false after asking the system; the answer then
        // arrives in the host's onRequestPermissionsResult with requestId as its request code.
        List<String> listDeniedPerms = listDeniedPermission(activity, needPermissions);
        // While a permission dialog is open, no request is started and true is returned even if
        // some permissions are denied.
        if(listDeniedPerms.size() > 0 && isShowNeedPermDlg == false) {
            ActivityCompat.requestPermissions(activity, listDeniedPerms.toArray(new String[listDeniedPerms.size()]), requestId);
            return false;
        }
        return true;
    }

    /*
     * Dispatches an API call by its id using the given request id.
     */
    public void invoke(Context context, int apiId, JSONObject json, String requestId) {
        // Caller-supplied request id variant: results for this call come back through
        // StoveNotifier carrying this id. The switch must stay in step with the one in the
        // overload below, which differs only in generating the id itself.
        StoveLogger.i(TAG, "invoke_" + apiId + "/requestId_" + requestId);
        // Ids not listed, such as 14 or 17 to 19, fall to default and get no callback at all.
        switch (apiId) {
            case 0:
                // The json must be non-null once the initialize request succeeds, because the
                // success path reads start_type from it.
                initialize(context, requestId, json);
                break;
            case 1:
                // Login with the stored refresh token, either silently or through the START
                // screen; the result comes from processLogin.
                autoLogin(context, requestId);
                break;
            case 2:
                // Server logout after the init, member-number and token checks.
                palmpleLogout(context, requestId);
                break;
            case 3:
                palmpleUnregister(context, requestId);
                break;
            case 4:
                // Dispatches by ui_num to community, feed, popup-notice or other StoveActivity
                // screens.
                launchUI(context, requestId, json);
                break;
            case 5:
                // Opens the purchase screen with the whole json as its message.
                purchase(context, requestId, json);
                break;
            case 6:
                configInfo(context, requestId);
                break;
            case 7:
                // Chooses the character; on success this is the call that sets Stove's login flag.
                setCharacter(context, requestId, json);
                break;
            case 8:
                // Reads the push setting; id 9 below writes it from json is_active.
                getPushInfo(context, requestId);
                break;
            case 9:
                setPushInfo(context, requestId, json);
                break;
            /* Request to get a game access token */
            case 10:
                getGameAccessToken(context, requestId);
                break;
            case 11:
                // Runtime permission requests need an Activity, so any other context gets an
                // immediate api 11 failure.
                if(context instanceof Activity) {
                    androidPermissionCheck((Activity)context, requestId, json);
                } else {
                    BaseResult returnModel = new BaseResult(11, requestId, -1, "Context instance is only Activity.");
                    StoveNotifier.notifyBaseModel(returnModel);
                }
                break;
            case 12:
                // hasGrantedPermission casts the context to Activity, hence the same guard for api
                // 12.
                if(context instanceof Activity) {
                    hasGrantedPermission(context, requestId, json);
                } else {
                    BaseResult returnModel = new BaseResult(12, requestId, -1, "Context instance is only Activity.");
                    StoveNotifier.notifyBaseModel(returnModel);
                }
                break;

            case 13:
                // Unlike the other ids, the json is turned into a string, since it travels to
                // StoveActivity as the palmple_message extra; a null json leaves that extra out.
                String permissionParams = null;
                if (json != null) {
                    permissionParams = json.toString();
                }
                showPermissionLanchUI(context, requestId, permissionParams);
                break;
            case 15:
                // Market item list; login is judged here by member number rather than by the login
                // flag.
                getMarketItemList(context, requestId);
                break;
            case 16:
                // Guest login: reuses a stored token or creates a new guest account.
                guestLogin(context, requestId);
                break;
            case 20:
                // Share screen; json needs sns_type and share_type.
                shareSNS(context, requestId, json);
                break;
            case 21:
                // Member advertising push: 21 writes type and value, 22 reads the current setting.
                setAdvertiseGamePush(context, requestId, json);
                break;
            case 22:
                getAdvertiseGamePush(context, requestId);
                break;
            case 23:
                // Facebook ids 23 to 25: friend list screen, invite screen, and a token check that
                // needs neither SDK init nor login.
                getFacebookFriends(context, requestId, json);
                break;
            case 24:
                showFBInviteUI(context, requestId, json);
                break;
            case 25:
                getFacebookLoginState(context, requestId);
                break;

            case 26:
                // Reads a server resource named by json key.
                getResource(context, requestId, json);
                break;
            case 8881:
                // Subscription cancel and history status, both through OneStoreUtils.
                cancelSubscribe(context, requestId, json);
                break;
            case 8882:
                historySubscribe(context, requestId, json);
                break;

            case 9991:
                // Lifecycle ids: 9991 and 9992 drive the heartbeat service and the launch flag,
                // and 9993 tears the SDK down and, when it was never initialized, ends the
                // process.
                pause(context, requestId);
                break;
            case 9992:
                resume(context, requestId);
                break;
            case 9993:
                destroy(context);
                break;
            default:
                break;
        }
    }

    public String invoke(Context context, int apiId) {
        // Shorthand with no parameters. Ids whose handlers read the json directly once their
        // checks pass (0, 5, 7, 9, 12, 20, 21, 23, 24, 26, 8881, 8882) throw NullPointerException
        // when reached this way; 4, 11 and 13 handle a null json.
        return invoke(context, apiId, null);
    }

    public String invoke(Context context, int apiId, JSONObject json) {
        // The id comes from Packet.nextID() and is returned so the caller can match it to the
        // asynchronous notification; the switch below repeats the table of the overload above case
        // for case.
        String requestId = Packet.nextID();
        StoveLogger.i(TAG, "invoke_" + apiId + "/requestId_" + requestId);
        switch (apiId) {
            case 0:
                initialize(context, requestId, json);
                break;
            case 1:
                autoLogin(context, requestId);
                break;
            case 2:
                palmpleLogout(context, requestId);
                break;
            case 3:
                palmpleUnregister(context, requestId);
                break;
            case 4:
                launchUI(context, requestId, json);
                break;
            case 5:
                purchase(context, requestId, json);
                break;
            case 6:
                configInfo(context, requestId);
                break;
            case 7:
                setCharacter(context, requestId, json);
                break;
            case 8:
                getPushInfo(context, requestId);
                break;
            case 9:
                setPushInfo(context, requestId, json);
                break;
            /* Request to get a game access token */
            case 10:
                getGameAccessToken(context, requestId);
                break;
            case 11:
                if(context instanceof Activity) {
                    androidPermissionCheck((Activity)context, requestId, json);
                } else {
                    BaseResult returnModel = new BaseResult(11, requestId, -1, "Context instance is only Activity.");
                    StoveNotifier.notifyBaseModel(returnModel);
                }
                break;
            case 12:
                if(context instanceof Activity) {
                    hasGrantedPermission(context, requestId, json);
                } else {
                    BaseResult returnModel = new BaseResult(12, requestId, -1, "Context instance is only Activity.");
                    StoveNotifier.notifyBaseModel(returnModel);
                }
                break;

            case 13:
                String permissionParams = null;
                if (json != null) {
                    permissionParams = json.toString();
                }
                showPermissionLanchUI(context, requestId, permissionParams);
                break;
            case 15:
                getMarketItemList(context, requestId);
                break;
            case 16:
                guestLogin(context, requestId);
                break;
            case 20:
                shareSNS(context, requestId, json);
                break;
            case 21:
                setAdvertiseGamePush(context, requestId, json);
                break;
            case 22:
                getAdvertiseGamePush(context, requestId);
                break;
            case 23:
                getFacebookFriends(context, requestId, json);
                break;
            case 24:
                showFBInviteUI(context, requestId, json);
                break;
            case 25:
                getFacebookLoginState(context, requestId);
                break;

            case 26:
                getResource(context, requestId, json);
                break;
            case 8881:
                cancelSubscribe(context, requestId, json);
                break;
            case 8882:
                historySubscribe(context, requestId, json);
                break;

            case 9991:
                pause(context, requestId);
                break;
            case 9992:
                resume(context, requestId);
                break;
            case 9993:
                destroy(context);
                break;
            default:
                break;
        }
        // Returned even for ids that hit default and will never be answered.
        return requestId;
    }

    private void androidPermissionCheck(Activity activity, String requestId, JSONObject data) {
        // Android request code for requestPermissions; it stays 0 when the json is null or lacks
        // stove_permission_request_id, and the host's onRequestPermissionsResult sees this code.
        int stovePermissionRequestId = 0;
        if (data != null && data.has("stove_permission_request_id")) {
            stovePermissionRequestId = data.optInt("stove_permission_request_id");
        }

        // Stove SDK need permission
        List<String> permissions = new ArrayList<String>();
        // Caller-supplied extra permissions come first. Each is marked in StoveShare as checked,
        // which stops hasGrantedPermission from forcing its shouldShow flag to true.
        if (data != null && data.has("append_permissions")) {
            JSONArray perms = data.optJSONArray("append_permissions");
            for (int i = 0; i < perms.length(); i++) {
                String permission = perms.optString(i);
                permissions.add(permission);
                StoveShare.setPermissionChecked(activity, permission);
            }
        }

        // WRITE_EXTERNAL_STORAGE is always added and marked, even when append_permissions already
        // holds it, in which case it appears twice in the list passed to checkPermission.
        permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        StoveShare.setPermissionChecked(activity, "android.permission.WRITE_EXTERNAL_STORAGE");

        // Permission check
        if (checkPermission(activity, stovePermissionRequestId, permissions) == true) {
            // Success
            BaseResult returnModel = new BaseResult(11, requestId, 0, "Success");
            // Success is sent only when checkPermission returns true. Otherwise no api 11 result
            // is sent from this class, and the system answer goes to the host's
            // onRequestPermissionsResult with the request code above.
            StoveNotifier.notifyBaseModel(returnModel);
        } else {
            // Wait requestPermissionsResult
        }
    }

    private void getPushInfo(final Context context, final String requestId) {
        // Check Initialize
        if (Stove.isInitialize() != true) {
            // Not initialized gives 39005, both as a developer toast and as a notification with
            // the request id. The same check-then-notify shape opens nearly every handler below.
            StoveToast.showDevToast(context, "GetPushState", 39005, "No Initialized");
            GetPushModel returnModel = new GetPushModel(requestId, 39005, "No Initialized");
            StoveNotifier.notifyGetPush(returnModel);
            return;
        }
        // Check LoginState
        if (Stove.isLogin() != true) {
            // Login is judged here by Stove.isLogin(), which setCharacter sets, not by member
            // number.
            StoveToast.showDevToast(context, "GetPushState", 39006, "No Logged in");
            GetPushModel returnModel = new GetPushModel(requestId, 39006, "No Logged in");
            StoveNotifier.notifyGetPush(returnModel);
            return;
        }
        // Check AccessToken
        if (Stove.isValidAccessToken(context)) {
            // A token that Stove.isValidAccessToken accepts goes straight to the server call.
            getPushInternalLoad(context, requestId);
        } else {
            // Otherwise the token is refreshed first. The retry needs return code 0 and a non-null
            // token; any other outcome is reported as session error 40000, not with the refresh's
            // own code.
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int return_code, String return_msg, String accessToken) {
                    if (return_code == 0 && StoveUtils.isNull(accessToken) == false) {
                        getPushInternalLoad(context, requestId);
                    } else {
                        StoveToast.showDevToast(context, "getPushInfo", 40000, "Session Error. Check Platform Server.");
                        GetPushModel returnModel = new GetPushModel(requestId, 40000, "Session Error. Check Platform Server.");
                        StoveNotifier.notifyGetPush(returnModel);
                    }
                }
            });
        }
    }

    private void getPushInternalLoad(final Context context, final String requestId) {
        // Maps the loader result to one notification: 0 gives success with the is_active flag,
        // 11236 or 90001 refresh the token and run this method again, other codes pass through
        // unchanged, and a null result becomes 40000.
        GetPushLoader getPushLoader = new GetPushLoader(context, new LoadTask.OnLoadListener<GetPushResult>() {
            @Override
            public void onLoadSuccess(GetPushResult getPush) {
                if (getPush != null) {
                    int return_code = getPush.getReturn_code();
                    String return_msg = getPush.getReturn_message();
                    if (return_code == 0) {
                        StoveToast.showDevToast(context, "GetPushState", return_code, return_msg);
                        GetPushModel returnModel = new GetPushModel(requestId, return_code, return_msg, getPush.isIs_active());
                        StoveNotifier.notifyGetPush(returnModel);
                    } else if (return_code == 11236 || return_code == 90001) {
                        // Each answer with one of these codes, followed by a successful refresh,
                        // starts one more request for the same request id.
                        refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                            @Override
                            public void onComplete(int return_code, String return_msg, String accessToken) {
                                if (return_code == 0 && StoveUtils.isNull(accessToken) == false) {
                                    getPushInternalLoad(context, requestId);
                                } else {
                                    StoveToast.showDevToast(context, "getPushInfo", 40000, "Session Error. Check Platform Server.");
                                    GetPushModel returnModel = new GetPushModel(requestId, 40000, "Session Error. Check Platform Server.");
                                    StoveNotifier.notifyGetPush(returnModel);
                                }
                            }
                        } );
                    } else {
                        StoveToast.showDevToast(context, "GetPushState", return_code, return_msg);
                        GetPushModel returnModel = new GetPushModel(requestId, return_code, return_msg);
                        StoveNotifier.notifyGetPush(returnModel);
                    }
                } else {
                    StoveToast.showDevToast(context, "GetPushState", 40000, "Session Error. Check Platform Server.");
                    GetPushModel returnModel = new GetPushModel(requestId, 40000, "Session Error. Check Platform Server.");
                    StoveNotifier.notifyGetPush(returnModel);
                }
            }

            @Override
            public void onLoadFail(int code, String msg) { // 서버 호출이 Fail이다.
                // Loader-level failure: the loader's own code and message are forwarded unchanged.
                StoveToast.showDevToast(context, "GetPushState", code, msg);
                GetPushModel returnModel = new GetPushModel(requestId, code, msg);
                StoveNotifier.notifyGetPush(returnModel);
            }
        });
        LoadManager.startLoad(getPushLoader);
    }

    private void setPushInfo(final Context context, final String requestId, final JSONObject params) {
        // Check Initialize
        if (Stove.isInitialize() != true) {
            StoveToast.showDevToast(context, "SetPushState", 39005, "No Initialized");
            SetPushModel returnModel = new SetPushModel(requestId, 39005, "No Initialized");
            StoveNotifier.notifySetPush(returnModel);
            return;
        }
        // Check LoginState
        if (Stove.isLogin() != true) {
            StoveToast.showDevToast(context, "SetPushState", 39006, "No Logged in");
            SetPushModel returnModel = new SetPushModel(requestId, 39006, "No Logged in");
            StoveNotifier.notifySetPush(returnModel);
            return;
        }
        // Check Param
        if (params.length() > 0) {
            // The params must be non-empty and contain is_active. Both failures report 39002: a
            // missing key with the message "is_active not exist." and an empty object with
            // "Invalid Param".
            if (params.has("is_active")) {
                // Check AccessToken
                if (Stove.isValidAccessToken(context)) {
                    setPushInternalLoad(context, requestId, params);
                } else {
                    refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int return_code, String return_msg, String accessToken) {
                            if (return_code == 0 && StoveUtils.isNull(accessToken) == false) {
                                setPushInternalLoad(context, requestId, params);
                            } else {
                                StoveToast.showDevToast(context, "setPushInfo", 40000, "Session Error. Check Platform Server.");
                                SetPushModel returnModel = new SetPushModel(requestId, 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifySetPush(returnModel);
                            }
                        }
                    });
                }
            } else {
                StoveToast.showDevToast(context, "SetPushState", 39002, "Invalid Param");
                SetPushModel returnModel = new SetPushModel(requestId, 39002, "is_active not exist.");
                StoveNotifier.notifySetPush(returnModel);
                return;
            }
        } else {
            StoveToast.showDevToast(context, "SetPushState", 39002, "Invalid Param");
            SetPushModel returnModel = new SetPushModel(requestId, 39002, "Invalid Param");
            StoveNotifier.notifySetPush(returnModel);
        }
    }

    private void setPushInternalLoad(final Context context, final String requestId, final JSONObject params) {
        // is_active is read with optBoolean, so true or the string "true" in any case enables
        // push, while any other value, such as 1 or "yes", counts as false.
        SetPushLoader setPushLoader = new SetPushLoader(context, params.optBoolean("is_active"), new LoadTask.OnLoadListener<SetPushResult>() {
            @Override
            public void onLoadSuccess(SetPushResult setPush) {
                if (setPush != null) {
                    int return_code = setPush.getReturn_code();
                    String return_msg = setPush.getReturn_message();
                    if (return_code == 0) {
                        // 성공이면 결과값을 알려줌.
                        StoveToast.showDevToast(context, "SetPushState", return_code, return_msg);
                        SetPushModel returnModel = new SetPushModel(requestId, return_code, return_msg);
                        StoveNotifier.notifySetPush(returnModel);
                    } else if (return_code == 11236 || return_code == 90001) {
                        // Same refresh-and-retry as for reading push state; the original params
                        // are reused on the retry.
                        refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                            @Override
                            public void onComplete(int return_code, String return_msg, String accessToken) {
                                if (return_code == 0 && StoveUtils.isNull(accessToken) == false) {
                                    setPushInternalLoad(context, requestId, params);
                                } else {
                                    StoveToast.showDevToast(context, "setPushInfo", 40000, "Session Error. Check Platform Server.");
                                    SetPushModel returnModel = new SetPushModel(requestId, 40000, "Session Error. Check Platform Server.");
                                    StoveNotifier.notifySetPush(returnModel);
                                }
                            }
                        } );
                    } else {
                        StoveToast.showDevToast(context, "SetPushState", return_code, return_msg);
                        SetPushModel returnModel = new SetPushModel(requestId, return_code, return_msg);
                        StoveNotifier.notifySetPush(returnModel);
                    }
                } else {
                    StoveToast.showDevToast(context, "SetPushState", 40000, "Session Error. Check Platform Server.");
                    SetPushModel returnModel = new SetPushModel(requestId, 40000, "Session Error. Check Platform Server.");
                    StoveNotifier.notifySetPush(returnModel);
                }
            }

            @Override
            public void onLoadFail(int code, String msg) { // 서버 호출이 Fail이다.
                StoveToast.showDevToast(context, "SetPushState", code, msg);
                SetPushModel returnModel = new SetPushModel(requestId, code, msg);
                StoveNotifier.notifySetPush(returnModel);
            }
        });
        LoadManager.startLoad(setPushLoader);
    }

    /**
     * Requests the market item list of the game.
     */
    private void getMarketItemList(final Context context, final String requestId) {
        if (Stove.isInitialize() != true) {
            // Result models carry api id 15 because GetMarketGameListResult also serves as the
            // success payload.
            StoveToast.showDevToast(context, "getMarketItemList", 39005, "No Initialized");
            GetMarketGameListResult model = new GetMarketGameListResult(15, requestId, 39005, "No Initialized");
            StoveNotifier.notifyMarketGameList(model);
            return;
        }
        if (Stove.getMemberNo() < 0) {
            // Login is judged by member number: any value of 0 or more passes, even while
            // Stove.isLogin() is false.
            StoveToast.showDevToast(context, "getMarketItemList", 39006, "No Logged in");
            GetMarketGameListResult model = new GetMarketGameListResult(15, requestId, 39006, "No Logged in");
            StoveNotifier.notifyMarketGameList(model);
            return;
        }
        if (Stove.isValidAccessToken(context)) {
            getMarketItemListInternal(context, requestId);
        } else {
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {

                @Override
                public void onComplete(int return_code, String return_msg, String accessToken) {
                    if (return_code == 0 && StoveUtils.isNull(accessToken) == false) {
                        getMarketItemListInternal(context, requestId);
                    } else {
                        StoveToast.showDevToast(context, "getMarketItemList", 40000, "Session Error. Check Platform Server.");
                        GetMarketGameListResult model = new GetMarketGameListResult(15, requestId, 40000, "Session Error. Check Platform Server.");
                        StoveNotifier.notifyMarketGameList(model);
                    }
                }
            });
        }
    }

    private void getMarketItemListInternal(final Context context, final String requestId) {
        GetMarketGameListLoader loader = new GetMarketGameListLoader(context,
                new LoadTask.OnLoadListener<GetMarketGameListResult>() {
                    @Override
                    public void onLoadSuccess(GetMarketGameListResult result) {
                        if (result != null) {
                            int return_code = result.getReturn_code();
                            if (return_code == 0) {
                                // The server result object itself is sent as the notification, so
                                // the request id and api id 15 are stamped on it first.
                                result.setRequest_id(requestId);
                                result.setOb_type(15);
                                StoveNotifier.notifyMarketGameList(result);
                            } else if (return_code == 11236 || return_code == 90001) {
                                // Refresh access token
                                StoveCore.refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                                    @Override
                                    public void onComplete(int return_code, String return_msg, String accessToken) {
                                        if (return_code == 0 && StoveUtils.isNull(accessToken) == false) {
                                            // Retries the whole load once the refreshed token is
                                            // in place.
                                            getMarketItemListInternal(context, requestId);
                                        } else {
                                            StoveToast.showDevToast(context, "getMarketItemList", 40000, "Session Error. Check Platform Server.");
                                            GetMarketGameListResult model = new GetMarketGameListResult(15, requestId, 40000, "Session Error. Check Platform Server.");
                                            StoveNotifier.notifyMarketGameList(model);
                                        }
                                    }
                                });
                            } else {
                                StoveToast.showDevToast(context, "getMarketItemList", return_code, result.getReturn_message());
                                GetMarketGameListResult model = new GetMarketGameListResult(15, requestId, return_code, result.getReturn_message());
                                StoveNotifier.notifyMarketGameList(model);
                            }
                        } else {
                            // A null result is reported as 39001 "Network Error" here, while most
                            // other handlers report 40000 for it.
                            StoveToast.showDevToast(context, "getMarketItemList", 39001, "Network Error");
                            GetMarketGameListResult model = new GetMarketGameListResult(15, requestId, 39001, "Network Error");
                            StoveNotifier.notifyMarketGameList(model);
                        }
                    }

                    @Override
                    public void onLoadFail(int code, String msg) {
                        StoveToast.showDevToast(context, "getMarketItemList", code, msg);
                        GetMarketGameListResult model = new GetMarketGameListResult(15, requestId, code, msg);
                        StoveNotifier.notifyMarketGameList(model);
                    }
                });
        LoadManager.startLoad(loader);
    }

    /*
     * Request to get a game access token
     */
    private void getGameAccessToken(final Context context, final String requestId) {
        // Check Initialize
        if (Stove.isInitialize() != true) {
            StoveToast.showDevToast(context, "GameAccessToken", 39005, "No Initialized");
            GameAccessTokenModel returnModel = new GameAccessTokenModel(requestId, 39005, "No Initialized");
            StoveNotifier.notifyGameAccessToken(returnModel);
            return;
        }
        // Check LoginState
        if (Stove.getMemberNo() < 0) {
            // Login is judged by member number, as in getMarketItemList.
            StoveToast.showDevToast(context, "GameAccessToken", 39006, "No Logged in");
            GameAccessTokenModel returnModel = new GameAccessTokenModel(requestId, 39006, "No Logged in");
            StoveNotifier.notifyGameAccessToken(returnModel);
            return;
        }
        // Check AccessToken
        if (Stove.isValidAccessToken(context)) {
            getGameAccessTokenInternal(context, requestId);
        } else {
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int return_code, String return_msg, String accessToken) {
                    if (return_code == 0 && StoveUtils.isNull(accessToken) == false) {
                        getGameAccessTokenInternal(context, requestId);
                    } else {
                        StoveToast.showDevToast(context, "GetGameAccessToken", 40000, "Session Error. Check Platform Server.");
                        GameAccessTokenModel returnModel = new GameAccessTokenModel(requestId, 40000, "Session Error. Check Platform Server.");
                        StoveNotifier.notifyGameAccessToken(returnModel);
                    }
                }
            });
        }
    }

    private void getGameAccessTokenInternal(final Context context, final String requestId) {
        GameAccessTokenLoader gameAccessTokenLoader = new GameAccessTokenLoader(context, new LoadTask.OnLoadListener<GameAccessTokenResult>() {
            @Override
            public void onLoadSuccess(GameAccessTokenResult gameAccessToken) {
                if (gameAccessToken != null) {
                    int return_code = gameAccessToken.getReturn_code();
                    String return_msg = gameAccessToken.getReturn_message();
                    if (return_code == 0) {
                        StoveToast.showDevToast(context, "GameAccessToken", return_code, return_msg);
                        // Only the success model carries the game access token from the server.
                        GameAccessTokenModel returnModel = new GameAccessTokenModel(requestId, return_code, return_msg, gameAccessToken.getGame_access_token());
                        StoveNotifier.notifyGameAccessToken(returnModel);
                    } else if (return_code == 11236 || return_code == 90001) {
                        // Refresh access token
                        refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                            @Override
                            public void onComplete(int return_code, String return_msg, String accessToken) {
                                if (return_code == 0 && StoveUtils.isNull(accessToken) == false) {
                                    getGameAccessTokenInternal(context, requestId);
                                } else {
                                    StoveToast.showDevToast(context, "GetGameAccessToken", 40000, "Session Error. Check Platform Server.");
                                    GameAccessTokenModel returnModel = new GameAccessTokenModel(requestId, 40000, "Session Error. Check Platform Server.");
                                    StoveNotifier.notifyGameAccessToken(returnModel);
                                }
                            }
                        });
                    } else {
                        StoveToast.showDevToast(context, "GameAccessToken", return_code, return_msg);
                        GameAccessTokenModel returnModel = new GameAccessTokenModel(requestId, return_code, return_msg);
                        StoveNotifier.notifyGameAccessToken(returnModel);
                    }
                } else {
                    StoveToast.showDevToast(context, "GameAccessToken", 40000, "Session Error. Check Platform Server.");
                    GameAccessTokenModel returnModel = new GameAccessTokenModel(requestId, 40000, "Session Error. Check Platform Server.");
                    StoveNotifier.notifyGameAccessToken(returnModel);
                }
            }
            @Override
            public void onLoadFail(int code, String msg) { // 서버 호출이 Fail이다.
                StoveToast.showDevToast(context, "GameAccessToken", code, msg);
                GameAccessTokenModel returnModel = new GameAccessTokenModel(requestId, code, msg);
                StoveNotifier.notifyGameAccessToken(returnModel);
            }
        });
        LoadManager.startLoad(gameAccessTokenLoader);
    }

    private boolean checkFacebookAppId(Context context) {
        // Reads the manifest meta-data key com.facebook.sdk.ApplicationId; true only when
        // StoveUtils.isNull reports the value as present, and false when the package cannot be
        // found.
        boolean exist = false;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            String app_id = info.metaData.getString("com.facebook.sdk.ApplicationId");
            if(!StoveUtils.isNull(app_id)) {
                exist = true;
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return exist;
    }

    private void loadPermissionMetaData(Context context) {
        // Called from resume, so these manifest values are read again each time the host resumes.
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            String permCheckAction = bundle.getString("permission.deny.action");
            // Only "recheck" in any case keeps the activity open after the deny dialog; any other
            // value, or none, becomes "finish".
            if ("recheck".equalsIgnoreCase(permCheckAction)) {
                Stove.setPermCheckAction("recheck");
            } else {
                Stove.setPermCheckAction("finish");
            }
            String permDenyMsg = bundle.getString("permission.deny.msg");
            // An empty or missing message is stored as "", which makes the permission dialogs fall
            // back to the bundled resource text.
            if (!TextUtils.isEmpty(permDenyMsg)) {
                Stove.setPermDenyMsg(permDenyMsg);
            } else {
                Stove.setPermDenyMsg("");
            }
            // A missing permission.auto.check counts as true.
            boolean autoCheck = bundle.getBoolean("permission.auto.check", true);
            Stove.setStovePermissionAutoCheck(autoCheck);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initialize(final Context context, final String requestId, final JSONObject params) {
        // The Facebook app id is checked before anything else, so a manifest without it fails with
        // 39010 even when the SDK is already initialized.
        if(checkFacebookAppId(context) == false) {
            StoveToast.showDevToast(context, "Initialize", 39010, "Check the facebook appid in meta-data of AndroidManifest.xml");
            InitializeModel model = new InitializeModel(requestId, 39010, "Check the facebook appid in meta-data of AndroidManifest.xml");
            StoveNotifier.notifyInitialize(model);
            return;
        }

        // register GCM
        Intent gcmRegistrationIntent = new Intent(context, GCMRegistrationIntentService.class);
        // The registration service starts on every call that passes the Facebook check, including
        // calls later rejected as already initialized or offline.
        context.startService(gcmRegistrationIntent);

        // Check Initialize
        if (Stove.isInitialize() == true) {
            // A second initialize reports 39007 and leaves the presenter and the loaded settings
            // as they are.
            StoveToast.showDevToast(context, "Initialize", 39007, "Already Initialize.");
            InitializeModel model = new InitializeModel(requestId, 39007, "Already Initialize.");
            StoveNotifier.notifyInitialize(model);
            return;
        }

        // Check net connected
        if (StoveUtils.isAvailableNetwork(context) == false) {
            // This check runs before mPresenter is created, so a call rejected here leaves later
            // login calls without a presenter.
            StoveToast.showDevToast(context, "Initialize", 39001, "Check network connection.");
            InitializeModel model = new InitializeModel(requestId, 39001, "Please check network connection.");
            StoveNotifier.notifyInitialize(model);
            return;
        }

        // Presenter
        mPresenter = new LoginPresenter(context);

        // Online
        OnlineSetting.getInstance().loadSetting(context, new OnlineSettingInterface.OnOnlineSettingCallback() {

            @Override
            public void onComplete(int code, String message) {
                // Only code 0 from the online settings goes on: URLs are built from them and
                // logging follows their flag before the server initialize call starts.
                if (code == 0) {
                    StoveURL.initUrls();
                    StoveConfig.STOVE_FLAG_SHOW_LOG = OnlineSetting.getInstance().isLogging();

                    StoveShare.initPopupNoticeListInfo(context);
                    // load
                    InitializeLoader loader = new InitializeLoader(context, new LoadTask.OnLoadListener<InitializeResult>() {
                        @Override
                        public void onLoadSuccess(InitializeResult result) {
                            if (result != null) {
                                // Any non-null answer, success or not, clears the stored
                                // uncaught-crash record.
                                if(StoveShare.getUncaughtInfo(context) != null) {
                                    StoveShare.removeUncaughtInfo(context);
                                }

                                int return_code = result.getReturn_code();
                                String return_msg = result.getReturn_message();

                                if (return_code == 0) {
                                    // Only code 0 marks the SDK initialized; other codes are still
                                    // notified below, so callers must check the return code.
                                    Stove.setInitialize(true);
                                    // From here on this handler is the default for every thread of
                                    // the process.
                                    mUncaughtExceptionHandler = new StoveUncaughtExceptionHandler(context);
                                    Thread.setDefaultUncaughtExceptionHandler(mUncaughtExceptionHandler);

                                    // inAppBilling Info
                                    String inAppKey = result.getIn_app_billing_key();
                                    Stove.setMarketType(result.getMarket_type());
                                    StoveURL.initUrls(); // the item list URL depends on the market type

                                    // params must be non-null at this point; a missing or empty
                                    // start_type becomes "normal".
                                    String gameStartType = params.optString("start_type");
                                    if (TextUtils.isEmpty(gameStartType)) {
                                        gameStartType = "normal";
                                    }
                                    // The SMS advertising policy from the server is kept only for
                                    // the Korean locale; every other language stores "N".
                                    if (Locale.getDefault().getLanguage().equals("ko")) {
                                        Stove.setCompanyInfo(result.getCompany_image(), result.getCompany_name(), result.getCompany_id(), result.getSms_ad_policy_yn(), result.getAccept_overseas_transfer(), gameStartType);
                                    } else {
                                        Stove.setCompanyInfo(result.getCompany_image(), result.getCompany_name(), result.getCompany_id(), "N", result.getAccept_overseas_transfer(), gameStartType);
                                    }
                                    Stove.setServerTime(result.getServer_timestamp());
                                    StoveLogger.removeTranID();

                                    // The key is stored trimmed; restoreGoogleStore later builds
                                    // its IabHelper from it and does nothing without it.
                                    if (!StoveUtils.isNull(inAppKey)) {
                                        StoveShare.setInAppBillingKey(context, inAppKey.trim());
                                    }

                                    // Push Exposure Type 
                                    StoveShare.setPushExposureType(context, OnlineSetting.getInstance().getPushExposueType());

                                }

                                // Sent for every non-null result, success or failure, together
                                // with the online config map as JSON and the game id.
                                StoveToast.showDevToast(context, "Initialize", return_code, return_msg);
                                InitializeModel model = new InitializeModel(requestId, return_code, return_msg,
                                        StoveGson.hashMapToJSON(OnlineSetting.getInstance().getConfigInfo()), OnlineSetting.getInstance().getGameId());
                                StoveNotifier.notifyInitialize(model);

                            } else {
                                // A null result is reported as 40000 with the message "Server
                                // Error.", while the toast says "Network Error.".
                                StoveToast.showDevToast(context, "Initialize", 40000, "Network Error.");
                                InitializeModel model = new InitializeModel(requestId, 40000, "Server Error.");
                                StoveNotifier.notifyInitialize(model);
                            }

                        }

                        @Override
                        public void onLoadFail(int code, String msg) { // 서버 호출이 Fail이다.
                            StoveLogger.d(TAG, "OnlineSeeting loadSetting - onLoadFail : " + code + "/ " + msg);
                            StoveToast.showDevToast(context, "Initialize", code, msg);
                            InitializeModel model = new InitializeModel(requestId, code, msg);
                            StoveNotifier.notifyInitialize(model);
                        }
                    });
                    LoadManager.startLoad(loader);
                } else {
                    // Online settings failure: its code goes out and the server initialize call is
                    // never made.
                    StoveToast.showDevToast(context, "Initialize", code, message);
                    InitializeModel model = new InitializeModel(requestId, code, message);
                    StoveNotifier.notifyInitialize(model);
                }
            }
        });
    }

    private void autoLogin(final Context context, final String requestId) {
        // Check Initialize
        if (Stove.isInitialize() != true) {
            StoveToast.showDevToast(context, "Login", 39005, "No Initialized");
            LoginModel returnModel = new LoginModel(requestId, 39005, "No Initialized");
            StoveNotifier.notifyLogin(returnModel);
            return;
        }

        // Check GuestStarMode
        if (Stove.isGuestStartMode()) {
            // Dummy - Guest start mode
            LoginModel returnModel = new LoginModel(requestId, -1, "Fail");
            // Guest start mode makes auto login fail with -1 before any request; guestLogin is the
            // path that handles this mode.
            StoveNotifier.notifyLogin(returnModel);
            return;
        }

        // Check LoginState
        if (Stove.getMemberNo() > 0) {
            // A member number above 0 counts as logged in here, while handlers that test
            // getMemberNo() < 0 accept 0 as logged in; so a member number of 0 passes those checks
            // yet does not block a new login.
            StoveToast.showDevToast(context, "Login", 39008, "Already Logged in");
            LoginModel returnModel = new LoginModel(requestId, 39008, "Already Logged in");
            StoveNotifier.notifyLogin(returnModel);
            return;
        }


        // A stored refresh token with the SMS auto-login flag off opens the START screen;
        // otherwise the silent request runs. setCharacter turns that flag on after a successful
        // character choice.
        if (!StoveUtils.isNull(StoveShare.getLoginRefreshToken(context)) && !StoveShare.getSmsAutoLoginFlag(context)) {
            displayPalmpleUI(context, requestId, "com.palmple.action.START", null);
        } else {
            // Before the silent request: GDS info is requested, guest mode is cleared and auto
            // login is recorded as on.
            StoveUtils.requestGdsInfo(context);
            Stove.setGuestLogin(false);
            StoveShare.setAutoLogin(context, true);
            // With no presenter on this instance, no request is made and no result is sent.
            if (mPresenter != null) {
                mPresenter.requestAutologin(context, false, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The progress bar is closed on both outcomes.
                        StoveProgress.destroyProgressBar();
                        // The whole response is parsed as AutoLoginResult, and processLogin
                        // decides between finishing login and showing a screen.
                        AutoLoginResult autoLoginResult = StoveGson.gson.fromJson(response.toString(), AutoLoginResult.class);
                        processLogin(context, requestId, autoLoginResult);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        StoveProgress.destroyProgressBar();
                        StoveLogger.e(TAG, "Valid Register Error...", error);
                        // Transport failures are reported as 39001 with no account info.
                        notifyLogin(context, requestId, 39001, "Network Error", null);
                    }
                });
            }
        }
    }

    private void guestLogin(final Context context, final String requestId) {
        // Check Initialize
        if (Stove.isInitialize() != true) {
            StoveToast.showDevToast(context, "Login", 39005, "No Initialized");
            LoginModel returnModel = new LoginModel(requestId, 39005, "No Initialized");
            StoveNotifier.notifyLogin(returnModel);
            return;
        }

        // Check LoginState
        if (Stove.getMemberNo() > 0) {
            StoveToast.showDevToast(context, "Login", 39008, "Already Logged in");
            LoginModel returnModel = new LoginModel(requestId, 39008, "Already Logged in");
            StoveNotifier.notifyLogin(returnModel);
            return;
        }

        // Unlike autoLogin, guest start mode does not block this path; it only changes how an
        // 11235 answer is handled below.
        StoveUtils.requestGdsInfo(context);
        Stove.setGuestLogin(true);
        String refreshToken = StoveShare.getLoginRefreshToken(context);
        // With no token in StoveShare and none in the guest token file, a new guest account is
        // created through requestJoin with empty fields, and the join result goes through
        // processLogin like a login.
        if (TextUtils.isEmpty(refreshToken) && TextUtils.isEmpty(StoveFile.getGuestRefreshToken())) {
            mPresenter.requestJoin(null, null, 0, null, null, 0, null, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    StoveProgress.destroyProgressBar();
                    JoinResult joinResult = StoveGson.gson.fromJson(response.toString(), JoinResult.class);
                    processLogin(context, requestId, joinResult);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    StoveProgress.destroyProgressBar();
                    StoveLogger.e(TAG, "Valid Register Error...", error);
                    notifyLogin(context, requestId, 39001, "Network Error", null);
                }
            });
        } else {
            // A stored login token wins over the guest file token.
            if (TextUtils.isEmpty(refreshToken)) {
                refreshToken = StoveFile.getGuestRefreshToken();
            }

            StoveShare.setAutoLogin(context, true);
            if (mPresenter != null) {
                final String autoLoginToken = refreshToken;
                mPresenter.requestAutologin(autoLoginToken, true, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        StoveProgress.destroyProgressBar();
                        int returnCode = response.optInt("return_code");
                        // Recovery for a rejected file token in guest start mode: the file token
                        // and the online token are removed and guestLogin runs again. Example: no
                        // StoveShare token, file token T, answer 11235; T is removed, and the
                        // second pass finds no token at all and joins a new guest.
                        if (Stove.isGuestStartMode() && returnCode == 11235 && autoLoginToken.equals(StoveFile.getGuestRefreshToken())) {
                            StoveFile.removeGuestRefreshToken();
                            FeedBridge.getInstance().removeOnlineToken(context);
                            guestLogin(context, requestId);
                        } else {
                            AutoLoginResult autoLoginResult = StoveGson.gson.fromJson(response.toString(), AutoLoginResult.class);
                            processLogin(context, requestId, autoLoginResult);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        StoveProgress.destroyProgressBar();
                        StoveLogger.e(TAG, "Valid Register Error...", error);
                        notifyLogin(context, requestId, 39001, "Network Error", null);
                    }
                });
            }
        }
    }

    private void palmpleLogout(final Context context, final String requestId) {
        // Check Initialize
        if (Stove.isInitialize() != true) {
            StoveToast.showDevToast(context, "Logout", 39005, "No Initialized");
            LogoutModel returnModel = new LogoutModel(requestId, 39005, "No Initialized");
            StoveNotifier.notifyLogout(returnModel);
            return;
        }
        // Check LoginState
        if (Stove.getMemberNo() < 0) {
            // Logout and unregister test the member number, so any value of 0 or more passes.
            StoveToast.showDevToast(context, "Logout", 39006, "No Logged in");
            LogoutModel returnModel = new LogoutModel(requestId, 39006, "No Logged in");
            StoveNotifier.notifyLogout(returnModel);
            return;
        }
        // Check AccessToken
        if (Stove.isValidAccessToken(context)) {
            // A valid token logs out at once; otherwise the token is refreshed and logout runs
            // only when the refresh succeeds.
            logout(context, requestId);
        } else {
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int return_code, String return_msg, String accessToken) {
                    if (return_code == 0 && StoveUtils.isNull(accessToken) == false) {
                        logout(context, requestId);
                    } else {
                        StoveToast.showDevToast(context, "Logout", 40000, "Session Error. Check Platform Server.");
                        LogoutModel returnModel = new LogoutModel(requestId, 40000, "Session Error. Check Platform Server.");
                        StoveNotifier.notifyLogout(returnModel);
                    }
                }
            });
        }
    }

    private void palmpleUnregister(final Context context, final String requestId) {
        // Check Initialize
        if (Stove.isInitialize() != true) {
            StoveToast.showDevToast(context, "Unreigster", 39005, "No Initialized");
            UnregisterModel returnModel = new UnregisterModel(requestId, 39005, "No Initialized");
            StoveNotifier.notifyUnregister(returnModel);
            return;
        }
        // Check LoginState
        if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "Unreigster", 39006, "No Login.");
            UnregisterModel returnModel = new UnregisterModel(requestId, 39006, "No Login.");
            StoveNotifier.notifyUnregister(returnModel);
            return;
        }
        // Check AccessToken
        if (Stove.isValidAccessToken(context)) {
            unregister(context, requestId);
        } else {
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int return_code, String return_msg, String accessToken) {
                    if (return_code == 0 && StoveUtils.isNull(accessToken) == false) {
                        unregister(context, requestId);
                    } else {
                        StoveToast.showDevToast(context, "Unreigster", 40000, "Session Error. Check Platform Server.");
                        UnregisterModel returnModel = new UnregisterModel(requestId, 40000, "Session Error. Check Platform Server.");
                        StoveNotifier.notifyUnregister(returnModel);
                    }
                }
            });
        }
    }

    private void logout(final Context context, final String requestId) {

        // community
        setInitReceivedOnlineAccessTokenTime(context);
        // The community token time was reset just before this, so it is zeroed even when the
        // server logout fails.
        LogoutLoader loader = new LogoutLoader(context, new LoadTask.OnLoadListener<LogoutResult>() {
            @Override
            public void onLoadSuccess(LogoutResult result) {
                // A null answer is reported as a session error and no local state is cleared.
                if (result == null) {
                    StoveToast.showDevToast(context, "Logout", 40000, "Session Error. Check Platform Server.");
                    LogoutModel returnModel = new LogoutModel(requestId, 40000, "Session Error. Check Platform Server.");
                    StoveNotifier.notifyLogout(returnModel);
                    return;
                }

                // Without account info the answer is dropped and no logout result is sent.
                if (Stove.getAccountInfo() == null) {
                    return;
                }

                int return_code = result.getReturn_code();
                String return_msg = result.getReturn_message();

                if (return_code == 0) {
                    // Account type 9 also signs out of Google: a GoogleApiClient is built and
                    // connected, and the sign-out and the disconnect happen in its callbacks.
                    if (Stove.getAccountType() == 9) {
                        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build();
                        mGoogleApiClient = new GoogleApiClient.Builder(context).addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                                    @Override
                                    public void onConnected(Bundle bundle) {
                                        StoveLogger.d(TAG, "onConnected");
                                        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {
                                            @Override
                                            public void onResult(com.google.android.gms.common.api.Status status) {
                                                mGoogleApiClient.disconnect();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onConnectionSuspended(int i) {
                                        StoveLogger.d(TAG, "onConnectionSuspended " + i);
                                    }
                                }).build();
                        mGoogleApiClient.connect();
                    }
                    // Local logout and the notification do not wait for the Google sign-out, which
                    // completes later in its own callbacks.
                    Stove.afterLogout(context);
                    LogoutModel returnModel = new LogoutModel(requestId, return_code, return_msg);
                    StoveNotifier.notifyLogout(returnModel);
                } else if (return_code == 11236 || return_code == 90001) {
                    // Expired session: refresh, then run logout again, which also resets the
                    // community token time again.
                    refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int return_code, String return_msg, String accessToken) {
                            if (return_code == 0 && StoveUtils.isNull(accessToken) == false) {
                                logout(context, requestId);
                            } else {
                                StoveToast.showDevToast(context, "Logout", 40000, "Session Error. Check Platform Server.");
                                LogoutModel returnModel = new LogoutModel(requestId, 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifyLogout(returnModel);
                            }
                        }
                    });
                } else {
                    StoveToast.showDevToast(context, "Logout", return_code, return_msg);
                    LogoutModel returnModel = new LogoutModel(requestId, return_code, return_msg);
                    StoveNotifier.notifyLogout(returnModel);
                }
            }

            @Override
            public void onLoadFail(int code, String msg) {
                StoveToast.showDevToast(context, "Logout", code, msg);
                LogoutModel returnModel = new LogoutModel(requestId, code, msg);
                StoveNotifier.notifyLogout(returnModel);
            }
        });
        LoadManager.startLoad(loader);

    }

    public static void setInitReceivedOnlineAccessTokenTime(Context context) {
        // Zeroes RECEIVED_ONLINE_ACCESS_TOKEN_TIME in the private preferences file
        // COMMNUNITY_TOKEN_SHARED_PREFERENCE, names as they stand. apply() writes in the
        // background, so this call does not block on disk.
        SharedPreferences prefs = context.getSharedPreferences("COMMNUNITY_TOKEN_SHARED_PREFERENCE", Context.MODE_PRIVATE);
        prefs.edit().putLong("RECEIVED_ONLINE_ACCESS_TOKEN_TIME", 0).apply();
    }

    private void unregister(final Context context, final String requestId) {
        // Result handling mirrors logout; on success account type 9 revokes Google access instead
        // of only signing out.
        UnregisterLoader loader = new UnregisterLoader(context, 0, new LoadTask.OnLoadListener<UnregisterResult>() {
            @Override
            public void onLoadSuccess(UnregisterResult result) {
                if (result != null) {
                    int return_code = result.getReturn_code();
                    String return_msg = result.getReturn_message();
                    if (return_code == 0) {
                        if (Stove.getAccountType() == 9) {
                            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build();
                            mGoogleApiClient = new GoogleApiClient.Builder(context).addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                                        @Override
                                        public void onConnected(Bundle bundle) {
                                            StoveLogger.d(TAG, "onConnected");
                                            Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {
                                                @Override
                                                public void onResult(com.google.android.gms.common.api.Status status) {
                                                    mGoogleApiClient.disconnect();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onConnectionSuspended(int i) {
                                            StoveLogger.d(TAG, "onConnectionSuspended " + i);
                                        }
                                    }).build();
                            mGoogleApiClient.connect();
                        }
                        // Local clean-up and the notification run without waiting for the Google
                        // revoke.
                        Stove.afterLogout(context);
                        UnregisterModel returnModel = new UnregisterModel(requestId, return_code, return_msg);
                        StoveNotifier.notifyUnregister(returnModel);
                    } else if (return_code == 11236 || return_code == 90001) {
                        refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                            @Override
                            public void onComplete(int return_code, String return_msg, String accessToken) {
                                if (return_code == 0 && StoveUtils.isNull(accessToken) == false) {
                                    unregister(context, requestId);
                                } else {
                                    StoveToast.showDevToast(context, "Unregister", 40000, "Session Error. Check Platform Server.");
                                    UnregisterModel returnModel = new UnregisterModel(requestId, 40000, "Session Error. Check Platform Server.");
                                    StoveNotifier.notifyUnregister(returnModel);
                                }
                            }
                        });
                    } else {
                        StoveToast.showDevToast(context, "Unregister", return_code, return_msg);
                        UnregisterModel returnModel = new UnregisterModel(requestId, return_code, return_msg);
                        StoveNotifier.notifyUnregister(returnModel);
                    }
                } else {
                    StoveToast.showDevToast(context, "Unregister", 40000, "Session Error. Check Platform Server.");
                    UnregisterModel returnModel = new UnregisterModel(requestId, 40000, "Session Error. Check Platform Server.");
                    StoveNotifier.notifyUnregister(returnModel);
                }
            }

            @Override
            public void onLoadFail(int code, String msg) {
                StoveToast.showDevToast(context, "Unregister", code, msg);
                UnregisterModel returnModel = new UnregisterModel(requestId, code, msg);
                StoveNotifier.notifyUnregister(returnModel);
            }
        });
        LoadManager.startLoad(loader);
    }

    private void notifyLogin(final Context context, final String requestId, int code, String message, AccountInfo accInfo) {
        // Without account info only the code and message go out; every failure path uses this
        // form.
        if (accInfo == null) {
            StoveToast.showDevToast(context, "Login", code, message);
            LoginModel returnModel = new LoginModel(requestId, code, message);
            StoveNotifier.notifyLogin(returnModel);
        } else {
            // A successful login stores the refresh token and account type; getAutoLoginStatus,
            // autoLogin and guestLogin read that token later.
            StoveShare.setLoginRefreshToken(context, accInfo.getRefresh_token());
            StoveShare.setLoginType(context, accInfo.getAccount_type());
            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setAccountType(accInfo.getAccount_type());
            // Type 1 accounts are added to the recent-login list; type 0 accounts keep their
            // refresh token in the guest token file that guestLogin falls back to.
            if (accInfo.getAccount_type() == 1) {
                StoveLoginInfoManager.addRecentLoginInfo(context, accInfo);
            } else if (accInfo.getAccount_type() == 0) {
                StoveFile.setGuestRefreshToken(accInfo.getRefresh_token());
            }
            loginInfo.setMemberId(accInfo.getMemberId());
            loginInfo.setMemberNo(accInfo.getMember_no());
            loginInfo.setNickname(accInfo.getAccount_nickname());
            loginInfo.setProfileImgUrl(accInfo.getProfile_img_url());

            loginInfo.setGame_access_token(accInfo.getGame_access_token());

            StoveToast.showDevToast(context, "Login", code, message);
            LoginModel returnModel = new LoginModel(requestId, code, message, loginInfo);
            StoveNotifier.notifyLogin(returnModel);
        }
    }

    private void resume(Context context, String requestId) {
        // Re-reads the permission meta-data. When initialized and logged in, it then passes this
        // context to StoveShare.setMainContext and starts HeartbeatService with service_running
        // true.
        StoveLogger.d(TAG, "Stove Resume()");
        loadPermissionMetaData(context);

        if (Stove.isInitialize()) {
            StoveLogger.d(TAG, "LoginState : " + Stove.isLogin());
            if (Stove.isLogin()) {
                StoveShare.setMainContext(context);
                Intent serviceIntent = new Intent(context, HeartbeatService.class);
                serviceIntent.putExtra("EXTRA:service_running", true);
                context.startService(serviceIntent);
            }
        }
        // Cleared on every resume, which ends the effect of an earlier launchUI call on pause.
        isLaunchUICalled = false;
    }

    private void pause(final Context context, String requestId) {
        StoveLogger.d(TAG, "Stove Pause()");
        if (Stove.isInitialize()) {
            StoveLogger.d(TAG, "LoginState : " + Stove.isLogin());
            // Skipped after launchUI or a MYCARD_STORE purchase, so those screens leave the
            // service untouched until the next resume clears the flag.
            if (Stove.isLogin() && !isLaunchUICalled) {
                Intent serviceIntent = new Intent(context, HeartbeatService.class);
                serviceIntent.putExtra("EXTRA:service_running", false);
                context.startService(serviceIntent);
            }
        }
    }

    private void destroy(Context context) {
        StoveLogger.d(TAG, "Stove Destroy()");
        // An initialized SDK is torn down through Stove.destroy and the handler reference is
        // dropped. An uninitialized one is torn down, and then the process is killed and the VM
        // exited, so nothing after this call runs.
        if (Stove.isInitialize()) {
            Thread.setDefaultUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
            mUncaughtExceptionHandler = null;
            Stove.destroy(context);
        } else {
            Stove.destroy(context);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /**
    * showPermissionLanchUI
    *
    * @param context
    */
    public void showPermissionLanchUI(final Context context, String requestId, String msg) {
        // Same screen number that displayPalmpleUI uses for the PERMISSION action; the request id
        // and the json text travel as extras.
        StoveCore.showLAUNCHUI(context, 98, requestId, msg);
    }

    /**
     * showLAUNCHUI
     *
     * @param context
     */
    public static void showLAUNCHUI(final Context context, int launch_no, String requestId, String msg) {
        try {
            // Loaded by name at run time, so a build without StoveActivity fails here; the
            // exception is only printed and no result is sent.
            Class<?> activityClass = Class.forName("com.fenvozo.stovesdk.activity.StoveActivity");
            Intent intent = new Intent(context, activityClass);
            // NEW_TASK allows starting from a non-Activity context; CLEAR_TOP closes any
            // activities above an existing StoveActivity in its task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("PalmpleUI_Number", launch_no);
            if(requestId != null) {
                intent.putExtra("palmple_requestid", requestId);
            }
            if(msg != null) {
                intent.putExtra("palmple_message", msg);
            }
            context.startActivity(intent);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * displayPalmpleUI
     *
     * @param context
     */
    public static void displayPalmpleUI(Context context, String requestId, String actionString, String msg) {
        StoveLogger.d(TAG, "displayPalmpleUI()");
        // A null request id or message is left out of the bundle; the other overload then reads
        // them with the default "".
        Bundle bundle = new Bundle();
        if(requestId != null) {
            bundle.putString("palmple_requestid", requestId);
        }
        if(msg != null) {
            bundle.putString("palmple_message", msg);
        }
        displayPalmpleUI(context, actionString, bundle);
    }

    public static void displayPalmpleUI(Context context, String actionString, Bundle bundle) {
        // Maps an action name to a StoveActivity screen number and starts the activity with the
        // bundle as extras.
        StoveLogger.e(TAG, "Action Name : " + actionString);

        bundle.getString("palmple_requestid", "");
        // A missing message reads as "", which makes the JSON parse in the TERMS_JOIN branch fail.
        String message = bundle.getString("palmple_message", "");
        String isManual = bundle.getString("isManual");

        Intent intent = new Intent(context, StoveActivity.class);
        // PURCHASE is the one action started without NEW_TASK and CLEAR_TOP.
        if ("com.palmple.action.PURCHASE".equalsIgnoreCase(actionString) == false) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (actionString.equalsIgnoreCase("android.intent.action.CONFIGURATION_CHANGED")) {
            // Nothing to show on a configuration change.
        } else if (actionString.equalsIgnoreCase("com.palmple.action.TERMS_JOIN")) {
            // For TERMS_JOIN the message must be a JSON object; it goes on as palmple_message, the
            // form StoveActivity reads. A parse error is printed and nothing starts.
            try {
                intent.putExtra("PalmpleUI_Number", 25);
                new JSONObject(message);
                intent.putExtras(bundle);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The bundle is copied first and the screen number added after; an action not named in
            // this chain starts StoveActivity with no PalmpleUI_Number extra.
            intent.putExtras(bundle);
            if (actionString.equalsIgnoreCase("com.palmple.action.SLEEP")) {
                intent.putExtra("PalmpleUI_Number", 99);
            } else if (actionString.equalsIgnoreCase("com.palmple.action.UNREGISTER_CANCEL")) {
                intent.putExtra("PalmpleUI_Number", 30);
            } else if (actionString.equalsIgnoreCase("com.palmple.action.PERMISSION")) {
                intent.putExtra("PalmpleUI_Number", 98);
            } else if (actionString.equalsIgnoreCase("com.palmple.action.TERMS")) {
                intent.putExtra("PalmpleUI_Number", 1);
            } else if (actionString.equalsIgnoreCase("com.palmple.action.TERMS_GUEST")) {
                intent.putExtra("PalmpleUI_Number", 22);
            } else if (actionString.equalsIgnoreCase("com.palmple.action.START")) {
                intent.putExtra("PalmpleUI_Number", 0);
            } else if (actionString.equalsIgnoreCase("com.palmple.action.BAN")) {
                intent.putExtra("PalmpleUI_Number", 5);
            } else if (actionString.equalsIgnoreCase("com.palmple.action.NOTICE")) {
                intent.putExtra("PalmpleUI_Number", 6);
            } else if (actionString.equalsIgnoreCase("com.palmple.action.UPDATE")) {
                intent.putExtra("PalmpleUI_Number", 7);
            } else if (actionString.equalsIgnoreCase("com.palmple.action.PURCHASE")) {
                // The screen depends on the market type set by initialize; any unlisted market
                // uses the same screen as GOOGLE_PLAY.
                if (Stove.getMarketType().equalsIgnoreCase("GOOGLE_PLAY")) {
                    // Google market.
                    intent.putExtra("PalmpleUI_Number", 9);
                } else if (Stove.getMarketType().equalsIgnoreCase("SKT_T_STORE")) {
                    // SKT
                    intent.putExtra("PalmpleUI_Number", 11);
                } else if (Stove.getMarketType().equalsIgnoreCase("MYCARD_STORE")) {
                    // mycard
                    isLaunchUICalled = true;
                    intent.putExtra("PalmpleUI_Number", 12);
                } else {
                    // Other Market PlayStore.
                    intent.putExtra("PalmpleUI_Number", 9);
                }
            } else if (actionString.equalsIgnoreCase("com.palmple.action.SETTING")) {
                intent.putExtra("PalmpleUI_Number", 14);
            } else if (actionString.equalsIgnoreCase("com.palmple.action.CHANGE_PASSWD")) {
                intent.putExtra("PalmpleUI_Number", 26);
            } else if (actionString.equalsIgnoreCase("com.palmple.action.LAUNCHUI")) {
                // isManual comes from the popup loaders: "true" passes noticeUrl and any other
                // value passes notice_list. When it is absent, as for launchUI numbers routed
                // through the string overload, neither is added.
                if (isManual != null) {
                    if ("true".equalsIgnoreCase(isManual)) {
                        intent.putExtra("isManual", "true");
                        intent.putExtra("noticeUrl", bundle.getString("noticeUrl"));
                    } else {
                        intent.putExtra("isManual", "false");
                        intent.putParcelableArrayListExtra("notice_list", bundle.getParcelableArrayList("notice_list"));
                    }
                }
                intent.putExtra("PalmpleUI_Number", 13);
            } else if (actionString.equalsIgnoreCase("com.palmple.action.SMS_AGREE")) {
                intent.putExtra("PalmpleUI_Number", 20);
            } else if (actionString.equalsIgnoreCase("com.palmple.action.SMS_AGREE_GUEST")) {
                intent.putExtra("PalmpleUI_Number", 21);
            } else if (actionString.equalsIgnoreCase("com.palmple.action.GETFBFRIENDS")){
                intent.putExtra("PalmpleUI_Number", 123);
            } else if (actionString.equalsIgnoreCase("com.palmple.action.INVITEFBFRIENDS")){
                intent.putExtra("PalmpleUI_Number", 124);
            }
            context.startActivity(intent);
        }
    }

    public static void refreshAccessToken(final Context context, final StoveCoreInterface.OnRefreshAccessTokenCallback callback) {
        // Static so handlers and callbacks can use it without an instance. Each path through the
        // listener ends in one callback.onComplete call.
        RefreshAccessTokenLoader refreshAccLoader = new RefreshAccessTokenLoader(context, new LoadTask.OnLoadListener<RefreshAccessTokenResult>() {

            @Override
            public void onLoadSuccess(RefreshAccessTokenResult _refreshAccessTokenResult) {
                if (_refreshAccessTokenResult != null) {
                    int return_code = _refreshAccessTokenResult.getReturn_code();
                    String return_msg = _refreshAccessTokenResult.getReturn_message();
                    if (return_code == 0) {
                        // The new lifetime is stored first, so Stove.getNewExpiresTime() computes
                        // the expire time from it.
                        Stove.setExpiresIn(_refreshAccessTokenResult.getExpires_in());
                        Stove.setExpire_time(context, Stove.getNewExpiresTime());
                        // The refreshed account info replaces the old object, so the chosen
                        // character's nickname number is carried across, and 0 is used when there
                        // was no account info. Example: old nicknameNo 42 gives the new account
                        // info 42 as well.
                        long _nickNo = 0;
                        if (Stove.getAccountInfo() != null) {
                            _nickNo = Stove.getAccountInfo().getNicknameNo();
                        }

                        Stove.setAccessToken(context, _refreshAccessTokenResult.getAccess_token());
                        Stove.setAccountInfo(_refreshAccessTokenResult.getAccount_info());

                        if (Stove.getAccountInfo() != null) {
                            Stove.getAccountInfo().setNicknameNo(_nickNo);
                        }
                        callback.onComplete(return_code, return_msg, _refreshAccessTokenResult.getAccess_token());
                    } else {
                        //	refreshAccessToken 결과가 정상이 아니면 fail로 보내야함
                        callback.onComplete(return_code, return_msg, _refreshAccessTokenResult.getAccess_token());
                    }
                } else {
                    // A null result shows a network toast and reports 39001 with no token, which
                    // every caller in this class treats as failure.
                    StoveToast.showToast(context, S.getStringId(context, "common_ui_label_networkcontents"));
                    callback.onComplete(39001, "Network Error.", null);
                }
            }

            @Override
            public void onLoadFail(int code, String msg) {
                // Loader failure: its own code and message, with no token.
                callback.onComplete(code, msg, null);
            }
        });
        LoadManager.startLoad(refreshAccLoader);
    }

    private static void restoreGoogleStore(final Context context, final ArrayList<OrderRestoreInfoEntity> restoreInfoEntities) {
        // Nothing happens without a stored in-app billing key, which initialize saves.
        String mInAppBillingKey = StoveShare.getInAppBillingKey(context);

        if (!StoveUtils.isNull(mInAppBillingKey)) {
            StoveLogger.d(TAG, "mInAppBillingKey != null");
            final IabHelper mHelper = new IabHelper(context, mInAppBillingKey);
            mHelper.enableDebugLogging(StoveConfig.STOVE_FLAG_SHOW_LOG);
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    StoveLogger.d(TAG, "IabHelper Setup finished.");

                    if (result.isFailure()) {
                        // Setup failure releases the helper; no result is sent for any saved
                        // order.
                        mHelper.dispose();
                    } else {
                        StoveLogger.d(TAG, "IabHelper Setup successful");
                        mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                            @Override
                            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                                StoveLogger.d(TAG, "Query inventory finished.");
                                // Saved orders are examined only after a good inventory query and
                                // while a member number above 0 is set.
                                if (result.isFailure() == false && Stove.getMemberNo() > 0) {
                                    // Current time for the three-minute skip. Example: pay_time
                                    // 1,000,000 and now 1,100,000 gives 1,100,000 < 1,180,000, so
                                    // the order waits for a later restore; a pay_time of -1 is
                                    // never skipped.
                                    long currTimestamp = System.currentTimeMillis();
                                    for (final OrderRestoreInfoEntity orderRestoreInfoEntity : restoreInfoEntities) {
                                        long pay_time = orderRestoreInfoEntity.getPurchaseTimestamp();
                                        // Skip orders purchased less than three minutes ago.
                                        if (pay_time > -1L && currTimestamp < 180000 + pay_time) {
                                            continue;
                                        }

                                        // Both a purchase for the order's market item and a
                                        // developer payload are needed; otherwise the saved order
                                        // is dropped without any notification.
                                        if(inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()) != null && inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()).getDeveloperPayload() != null) {
                                            // The payload must equal the saved order id; a
                                            // mismatch removes the saved order and reports 31113
                                            // to its original request id.
                                            if (!inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()).getDeveloperPayload().equals(orderRestoreInfoEntity.getOrderId())) {
                                                // DeveloperPayload is Fake.
                                                StoveShare.removePurchaseRestoreInfo(context, orderRestoreInfoEntity.getOrderId());
                                                // purchase error callback.
                                                PurchaseModel purchaseModel = new PurchaseModel(orderRestoreInfoEntity.getRequestId(), 31113, "Payload verification fail. check hack.", orderRestoreInfoEntity.getOrderId(), orderRestoreInfoEntity.getPayload());
                                                StoveNotifier.notifyPurchase(purchaseModel);
                                                continue;
                                            }
                                            // The market order id and token from the inventory are
                                            // confirmed with the server, together with the saved
                                            // order's nickname, receiver and payload data.
                                            RestoreConfirmOrderLoader resorderLoader = new RestoreConfirmOrderLoader(context, orderRestoreInfoEntity.getOrderId(), inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()).getOrderId(), inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()).getToken(), orderRestoreInfoEntity.getNickNameNo(), orderRestoreInfoEntity.getReceiverMemberNo(),
                                                        orderRestoreInfoEntity.getSenderNickNameNo(), orderRestoreInfoEntity.getReceiverNickNameNo(), orderRestoreInfoEntity.getPayload(), new LoadTask.OnLoadListener<ConfirmOrderResult>() {

                                                            @Override
                                                            public void onLoadSuccess(ConfirmOrderResult confirmOrderResult) {
                                                        // A null answer keeps the saved order and sends
                                                        // nothing.
                                                        if (confirmOrderResult == null)
                                                            return;
                                                        int return_code = confirmOrderResult.getReturn_code();
                                                        String return_msg = confirmOrderResult.getReturn_message();
                                                        if (return_code == 0) {
                                                            // Success removes the saved order by the id in the
                                                            // answer and reports the purchase to the original
                                                            // request.
                                                            StoveShare.removePurchaseRestoreInfo(context, confirmOrderResult.getContext().getOrderID());
                                                            PurchaseModel purchaseModel = new PurchaseModel(orderRestoreInfoEntity.getRequestId(), return_code, return_msg, confirmOrderResult.getContext().getOrderID(), confirmOrderResult.getContext().getPayload());
                                                            StoveNotifier.notifyPurchase(purchaseModel);
                                                        } else {
                                                            // A failed answer without context drops the saved
                                                            // order; one with context keeps it for a later
                                                            // restore.
                                                            if (confirmOrderResult.getContext() == null) {
                                                                StoveShare.removePurchaseRestoreInfo(context, orderRestoreInfoEntity.getOrderId());
                                                            }
                                                        }
                                                            }

                                                            // Loader failure leaves the saved order in place and
                                                            // sends nothing.
                                                            @Override
                                                            public void onLoadFail(int code, String msg) {
                                                            }
                                                        });
                                            // The confirm starts with execute(), and the consume
                                            // below starts right away without waiting for the
                                            // confirm answer.
                                            resorderLoader.execute();
                                            try {
                                                if (inventory.hasPurchase(orderRestoreInfoEntity.getMarketItemId())) {
                                                    StoveLogger.d(TAG, "We have Item. Consuming it.");
                                                    // The consume outcome is only logged; it changes no
                                                    // saved state.
                                                    mHelper.consumeAsync(inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()), new IabHelper.OnConsumeFinishedListener() {
                                                        @Override
                                                        public void onConsumeFinished(Purchase purchase, IabResult result) {
                                                            StoveLogger.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
                                                            if (result.isSuccess()) {
                                                                StoveLogger.d(TAG, "Consumption successful. Provisioning.");
                                                            }
                                                            StoveLogger.d(TAG, "End consumption flow.");
                                                        }
                                                    });
                                                }
                                            } catch (Exception error) {
                                                StoveLogger.e(TAG, "", error);
                                            }
                                        } else {
                                            // No purchase or no developer payload.
                                            StoveShare.removePurchaseRestoreInfo(context, orderRestoreInfoEntity.getOrderId());
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private static void restoreTStore(final Context context, ArrayList<OrderRestoreInfoEntity> restoreInfo) {
        // Each saved order gets its own purchase-history command for its market item; orders whose
        // command is empty are skipped.
        for (final OrderRestoreInfoEntity orderRestoreInfoEntity : restoreInfo) {
            String pluginmode = "release";
            String launchingZone = OnlineSetting.getInstance().getLaunchingZone();
            // Only the launching zone "live" uses the plugin's release mode; every other zone uses
            // development.
            if (launchingZone.equals("live")) {
                pluginmode = "release";
            } else {
                pluginmode = "development";
            }
            // Plugin Static initialize
            IapPlugin mPlugin = IapPlugin.getPlugin(context, pluginmode);
            // Command builder
            CommandBuilder cBuilder = new CommandBuilder();
            String request_command = cBuilder.requestPurchaseHistory(OnlineSetting.getInstance().getMarketGameId(), orderRestoreInfoEntity.getMarketItemId());

            if (StoveUtils.isNull(request_command)) {
                continue;
            }

            IapPlugin.RequestCallback mSNSCallback = new IapPlugin.RequestCallback() {
                public void onResponse(final IapResponse data) {
                    // An empty response reports 20000 with the order's payload.
                    if (data == null || data.getContentLength() <= 0) {
                        StoveLogger.d(TAG, "onResponse() response data is null");
                        PurchaseModel model = new PurchaseModel(orderRestoreInfoEntity.getRequestId(), 20000, "onResponse() response data is null", orderRestoreInfoEntity.getPayload());
                        StoveNotifier.notifyPurchase(model);
                        return;
                    }
                    com.fenvozo.stovesdkcore.iab.tstore.Response resDoc = StoveGson.gson.fromJson(data.getContentToString(), com.fenvozo.stovesdkcore.iab.tstore.Response.class);
                    if (resDoc == null) {
                        StoveLogger.d(TAG, "onResponse() invalid response data");
                        PurchaseModel model = new PurchaseModel(orderRestoreInfoEntity.getRequestId(), 20000, "onResponse() invalid response data", orderRestoreInfoEntity.getPayload());
                        StoveNotifier.notifyPurchase(model);
                        return;
                    }
                    // Only the result code "0000" leads to confirmation; other codes end here with
                    // nothing sent.
                    if (resDoc.result.code.equals("0000")) {
                        StoveLogger.d(TAG, "Success to purchase. TStore Side. Starting OrderConfirm to StoveSide.");
                        RestoreConfirmOrderLoader restoreorderLoader = new RestoreConfirmOrderLoader(context, orderRestoreInfoEntity.getOrderId(), resDoc.result.txid, resDoc.result.receipt, orderRestoreInfoEntity.getNickNameNo(), orderRestoreInfoEntity.getReceiverMemberNo(), orderRestoreInfoEntity.getSenderNickNameNo(), orderRestoreInfoEntity.getReceiverNickNameNo(), orderRestoreInfoEntity.getPayload(), new LoadTask.OnLoadListener<ConfirmOrderResult>() {

                            @Override
                            public void onLoadSuccess(ConfirmOrderResult confirmOrderResult) {
                                if (confirmOrderResult == null) {
                                    PurchaseModel model = new PurchaseModel(orderRestoreInfoEntity.getRequestId(), -1, "confirmOrderResult is null", orderRestoreInfoEntity.getOrderId(), orderRestoreInfoEntity.getPayload());
                                    StoveNotifier.notifyPurchase(model);
                                    return;
                                }
                                int return_code = confirmOrderResult.getReturn_code();
                                String return_msg = confirmOrderResult.getReturn_message();
                                StoveLogger.d(TAG, "ConfirmOrderResult payload:" + confirmOrderResult.getContext().getPayload());
                                if (return_code == 0) {
                                    PurchaseModel model = new PurchaseModel(orderRestoreInfoEntity.getRequestId(), return_code, return_msg, confirmOrderResult.getContext().getOrderID(), confirmOrderResult.getContext().getPayload());
                                    StoveNotifier.notifyPurchase(model);
                                } else {
                                    // Success and failure send the same model shape; only the code
                                    // and message differ.
                                    PurchaseModel model = new PurchaseModel(orderRestoreInfoEntity.getRequestId(), return_code, return_msg, confirmOrderResult.getContext().getOrderID(), confirmOrderResult.getContext().getPayload());
                                    StoveNotifier.notifyPurchase(model);
                                }
                            }

                            @Override
                            public void onLoadFail(int code, String msg) {
                                PurchaseModel model = new PurchaseModel(orderRestoreInfoEntity.getRequestId(), code, msg, orderRestoreInfoEntity.getOrderId(), orderRestoreInfoEntity.getPayload());
                                StoveNotifier.notifyPurchase(model);
                            }
                        });
                        restoreorderLoader.execute();
                    }
                }

                public void onError(String reqid, final String errcode, final String errmsg) {
                    StoveLogger.d(TAG, "Failed to request to purchase a item");
                    PurchaseModel model = new PurchaseModel(orderRestoreInfoEntity.getRequestId(), Integer.parseInt(errcode), errmsg, orderRestoreInfoEntity.getPayload());
                    StoveNotifier.notifyPurchase(model);
                }
            };
            // When the plugin returns no bundle or no req.id, the loop stops and later saved
            // orders are not tried.
            Bundle req = mPlugin.sendCommandRequest(request_command, mSNSCallback);
            if (req == null) {
                break;
            } else {
                String id = req.getString("req.id");
                if (id == null || id.length() == 0) {
                    break;
                }
            }
        }
    }

    public static void restorePurchase(Context context) {
        StoveLogger.d(TAG, "Stove Restore Billing Start");
        // Reads the saved unfinished orders and dispatches by market type.
        ArrayList<OrderRestoreInfoEntity> restoreInfoEntities = StoveShare.getPurchaseRestoreInfoList(context);
        if (restoreInfoEntities == null || restoreInfoEntities.size() == 0) {
            StoveLogger.d(TAG, "Restore Billing Info Null");
        } else {
            // For SKT_T_STORE and MYCARD_STORE every saved order is cleared with the key "all" and
            // nothing is restored.
            if (Stove.getMarketType().equals("SKT_T_STORE")) {
                StoveShare.removePurchaseRestoreInfo(context, "all");
            } else if (Stove.getMarketType().equals("MYCARD_STORE")) {
                StoveShare.removePurchaseRestoreInfo(context, "all");
            } else {
                // Any other market goes through the Google in-app billing restore.
                restoreGoogleStore(context, restoreInfoEntities);
            }
        }
    }

    private void setCharacter(final Context context, final String requestId, final JSONObject params) {
        // No login check: this call is what sets the login flag, after processLogin has stored the
        // account.
        StoveLogger.d(TAG, "setCharacter()");
        // Check Initialize
        if (Stove.isInitialize() != true) {
            StoveToast.showDevToast(context, "SetCharacter", 39005, "No Initialized");
            ValidCharacterModel model = new ValidCharacterModel(requestId, 39005, "No Initialized");
            StoveNotifier.notifySetCharacter(model);
            return;
        }

        // Check params
        if (params.length() > 0) {
            // Check AccessToken
            if (Stove.isValidAccessToken(context)) {
                try {
                    // character_no must be present and numeric; getLong also accepts a numeric
                    // string and throws JSONException otherwise, reported as 39002 "Invalid
                    // Params.".
                    final long nickNameNo = params.getLong("character_no");
                    // Negative numbers are rejected; 0 is allowed.
                    if (nickNameNo < 0) {
                        StoveToast.showDevToast(context, "SetCharacter", 39002, "39002nicknameNo is mismatch");
                        ValidCharacterModel model = new ValidCharacterModel(requestId, 39002, "39002nicknameNo is mismatch");
                        StoveNotifier.notifySetCharacter(model);
                        return;
                    }
                    ValidCharacterLoader loader = new ValidCharacterLoader(context, nickNameNo, new LoadTask.OnLoadListener<ValidCharacterResult>() {
                        @Override
                        public void onLoadSuccess(ValidCharacterResult result) {
                            if (result == null) {
                                StoveToast.showDevToast(context, "SetCharacter", 40000, "Session Error. Check Platform Server.");
                                ValidCharacterModel model = new ValidCharacterModel(requestId, 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifySetCharacter(model);
                            } else {
                                // The main context is stored for any non-null answer, failures
                                // included.
                                StoveShare.setMainContext(context);
                                if (result.getReturn_code() == 0) {
                                    // Success order: login flag, nickname number, SMS auto-login
                                    // flag (which sends the next autoLogin down the silent path),
                                    // heartbeat start, purchase restore, the notification, and
                                    // only then the background market and cross-promotion loads.
                                    Stove.setLogin(true);
                                    Stove.getAccountInfo().setNicknameNo(nickNameNo);
                                    StoveShare.setSmsAutoLoginFlag(context, true);
                                    Intent serviceIntent = new Intent(context, HeartbeatService.class);
                                    // Started without the service_running extra that resume and
                                    // pause set.
                                    context.startService(serviceIntent);

                                    restorePurchase(context);

                                    StoveToast.showDevToast(context, "SetCharacter", result.getReturn_code(), result.getReturn_message());
                                    ValidCharacterModel model = new ValidCharacterModel(requestId, result.getReturn_code(), result.getReturn_message(), result.getCharacter_no(), result.getCharacter_name());
                                    StoveNotifier.notifySetCharacter(model);

                                    // On SKT_T_STORE, subscription items whose history request
                                    // succeeds with a status other than "PH00" get a cancel
                                    // request; nothing from this step is reported to the caller.
                                    if (Stove.getMarketType().equalsIgnoreCase("SKT_T_STORE")) {
                                        // Regist Subscribe.
                                        GetMarketGameListLoader MarketgameListLoader = new GetMarketGameListLoader(context, new LoadTask.OnLoadListener<GetMarketGameListResult>() {
                                            @Override
                                            public void onLoadSuccess(GetMarketGameListResult getMarketGameListResult) {
                                                if (getMarketGameListResult != null) {
                                                    int return_code = getMarketGameListResult.getReturn_code();
                                                    if (return_code == 0) {
                                                        for (final ItemInfoModel itemInfo : getMarketGameListResult.getContext().getItem_info()) {
                                                            if ("Y".equals(itemInfo.getSubscribe_yn())) {
                                                                final String itemID = itemInfo.getItem_id();
                                                                // History is asked by market item id, while the
                                                                // cancel below uses the item id, as cancelSubscribe
                                                                // does.
                                                                OneStoreUtils.historyRequest(null, context, itemInfo.getMarket_item_id(), new OneStoreUtils.OnHistoryListener() {
                                                                    @Override
                                                                    public void onResponse(boolean encont, com.fenvozo.stovesdkcore.iab.tstore.Response.Product product) {
                                                                        if (encont && !"PH00".equals(product.status.code)) {
                                                                            // The cancel is posted to the main looper, so it
                                                                            // starts on the main thread whatever thread
                                                                            // delivered the history answer.
                                                                            Handler mHandler = new Handler(Looper.getMainLooper());
                                                                            mHandler.post(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    OneStoreUtils.cancelRequest(null, context, itemID, new OneStoreUtils.OnCancelListener() {
                                                                                        @Override
                                                                                        public void onResponse(boolean success) {
                                                                                        }
                                                                                    });
                                                                                }
                                                                            });
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onLoadFail(int code, String msg) {
                                            }
                                        });
                                        LoadManager.startLoad(MarketgameListLoader);
                                        // Regist Subscribe end.
                                    }
                                    CrossPromotionLoader crossLoader = new CrossPromotionLoader(context, new LoadTask.OnLoadListener<CrossPromotionResult>() {
                                        @Override
                                        public void onLoadSuccess(CrossPromotionResult result) {
                                            if (result != null) {
                                                int return_code = result.getReturn_code();
                                                if (return_code == 0) {
                                                    // Only a code-0 cross-promotion answer is stored, as
                                                    // its toString() text.
                                                    StoveShare.setCrossPromotionResult(context, result.toString());
                                                }
                                            }
                                        }

                                        @Override
                                        public void onLoadFail(int code, String msg) {
                                        }
                                    });
                                    LoadManager.startLoad(crossLoader);
                                } else if (result.getReturn_code() == 11236 || result.getReturn_code() == 90001) {
                                    // Token rejected by the server: refresh and rerun the whole
                                    // setCharacter, checks included.
                                    refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                                        @Override
                                        public void onComplete(int return_code, String return_msg, String accessToken) {
                                            if (return_code == 0 && StoveUtils.isNull(accessToken) == false) {
                                                setCharacter(context, requestId, params);
                                            } else {
                                                StoveToast.showDevToast(context, "SetCharacter", 40000, "Session Error. Check Platform Server.");
                                                ValidCharacterModel model = new ValidCharacterModel(requestId, 40000, "Session Error. Check Platform Server.");
                                                StoveNotifier.notifySetCharacter(model);
                                            }
                                        }
                                    });
                                } else {
                                    StoveToast.showDevToast(context, "SetCharacter", result.getReturn_code(), result.getReturn_message());
                                    ValidCharacterModel model = new ValidCharacterModel(requestId, result.getReturn_code(), result.getReturn_message());
                                    StoveNotifier.notifySetCharacter(model);
                                }
                            }
                        }

                        @Override
                        public void onLoadFail(int code, String msg) {
                            StoveToast.showDevToast(context, "SetCharacter", code, msg);
                            ValidCharacterModel model = new ValidCharacterModel(requestId, code, msg);
                            StoveNotifier.notifySetCharacter(model);
                        }
                    });
                    LoadManager.startLoad(loader);
                } catch (JSONException e1) {
                    StoveLogger.e(TAG, e1.toString());
                    StoveToast.showDevToast(context, "SetCharacter", 39002, "Invalid Params.");
                    ValidCharacterModel model = new ValidCharacterModel(requestId, 39002, "Invalid Params.");
                    StoveNotifier.notifySetCharacter(model);
                }
            } else {
                // Local token invalid: refresh first and rerun from the top, so character_no is
                // parsed only on that second pass.
                refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                    @Override
                    public void onComplete(int return_code, String return_msg, String accessToken) {
                        if (return_code == 0 && StoveUtils.isNull(accessToken) == false) {
                            setCharacter(context, requestId, params);
                        } else {
                            StoveToast.showDevToast(context, "SetCharacter", 40000, "Session Error. Check Platform Server.");
                            ValidCharacterModel model = new ValidCharacterModel(requestId, 40000, "Session Error. Check Platform Server.");
                            StoveNotifier.notifySetCharacter(model);
                        }
                    }
                });
            }
        } else {
            StoveToast.showDevToast(context, "SetCharacter", 39002, "Invalid Params.");
            ValidCharacterModel model = new ValidCharacterModel(requestId, 39002, "Invalid Params.");
            StoveNotifier.notifySetCharacter(model);
        }
    }

    /**
     * Subscription status check. A market status code of "PH00" gives 0, and anything else -1. A
     * null or non-zero item-info result gives -1, as a failed load does.
     */
    private void historySubscribe(final Context context, final String requestId, final JSONObject params) {
        if (Stove.isInitialize() != true) {
            StoveToast.showDevToast(context, "Get Subscribe", 39005, "No Initialized");
            GetSubscribeModel returnModel = new GetSubscribeModel(requestId, 39005, "No Initialized");
            StoveNotifier.notifyGetSubscribe(returnModel);
            return;
        }

        // Check Login State
        if (!Stove.isLogin()) {
            // Both subscription calls judge login by Stove.isLogin().
            StoveToast.showDevToast(context, "Get Subscribe", 39006, "No Login State.");
            GetSubscribeModel returnModel = new GetSubscribeModel(requestId, 39006, "No Login State.");
            StoveNotifier.notifyGetSubscribe(returnModel);
            return;
        }

        // Check Params
        if (params.length() > 0) {
            // Check Token
            if (Stove.isValidAccessToken(context)) {
                // item_id is read with optString, so a missing key sends "" to the item info
                // lookup.
                String item_id = params.optString("item_id");
                ItemInfoLoader itemInfoLoader = new ItemInfoLoader(context, item_id, new LoadTask.OnLoadListener<ItemInfoResult>() {
                    @Override
                    public void onLoadSuccess(ItemInfoResult result) {
                        if (result != null) {
                            int return_code = result.getReturn_code();
                            if (return_code == 0) {
                                // The item info answer supplies the market item id that the
                                // history request needs.
                                String marketItemID = result.getContext().getMarketItemID();
                                OneStoreUtils.historyRequest(null, context, marketItemID, new OneStoreUtils.OnHistoryListener() {
                                    @Override
                                    public void onResponse(boolean success, com.fenvozo.stovesdkcore.iab.tstore.Response.Product product) {
                                        int code = -1;
                                        if (success && "PH00".equals(product.status.code)) {
                                            code = 0;
                                        }
                                        String msg = "Fail";
                                        if (success && "PH00".equals(product.status.code)) {
                                            msg = "Success";
                                        }
                                        StoveToast.showDevToast(context, "Get Subscribe", code, msg);
                                        GetSubscribeModel returnModel = new GetSubscribeModel(requestId, code, msg);
                                        StoveNotifier.notifyGetSubscribe(returnModel);
                                    }
                                });
                                // Returning here keeps the fall-through call below for failures
                                // only.
                                return;
                            }
                        }
                        // Null answers and non-zero codes are funnelled into this listener's own
                        // failure path.
                        onLoadFail(-1, "Fail");
                    }

                    @Override
                    public void onLoadFail(int i, String s) {
                        // The loader's code and message are discarded, so every failure reaches
                        // the caller as -1 "Fail".
                        int code = -1;
                        String msg = "Fail";
                        StoveToast.showDevToast(context, "Get Subscribe", code, msg);
                        GetSubscribeModel returnModel = new GetSubscribeModel(requestId, code, msg);
                        StoveNotifier.notifyGetSubscribe(returnModel);
                    }
                });
                LoadManager.startLoad(itemInfoLoader);
            } else {
                refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                    @Override
                    public void onComplete(int return_code, String return_msg, String accessToken) {
                        if (return_code == 0 && StoveUtils.isNull(accessToken) == false) {
                            historySubscribe(context, requestId, params);
                        } else {
                            StoveToast.showDevToast(context, "Get Subscribe", 40000, "Session Error. Check Platform Server.");
                            GetSubscribeModel returnModel = new GetSubscribeModel(requestId, 40000, "check platform server.");
                            StoveNotifier.notifyGetSubscribe(returnModel);
                        }
                    }
                });
            }
        } else { // Invalid Param
            StoveToast.showDevToast(context, "Get Subscribe", 39002, "Invalid Params.");
            GetSubscribeModel returnModel = new GetSubscribeModel(requestId, 39002, "Invalid Params.");
            StoveNotifier.notifyGetSubscribe(returnModel);
        }
    }

    private void cancelSubscribe(final Context context, final String requestId, final JSONObject params) {
        if (Stove.isInitialize() != true) {
            StoveToast.showDevToast(context, "Cancel Subscribe", 39005, "No Initialized");
            CancelSubscribeModel returnModel = new CancelSubscribeModel(requestId, 39005, "No Initialized");
            StoveNotifier.notifyCancelSubscribe(returnModel);
            return;
        }

        // Check Login State
        if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "Cancel Subscribe", 39006, "No Login State.");
            CancelSubscribeModel returnModel = new CancelSubscribeModel(requestId, 39006, "No Login State.");
            StoveNotifier.notifyCancelSubscribe(returnModel);
            return;
        }

        // Check Params
        if (params.length() > 0) {
            // Check Token
            if (Stove.isValidAccessToken(context)) {
                final String item_id = params.optString("item_id");
                // No item info lookup here: item_id goes straight to cancelRequest.
                OneStoreUtils.cancelRequest(null, context, item_id, new OneStoreUtils.OnCancelListener() {
                    @Override
                    public void onResponse(boolean success) {
                        // The listener's boolean becomes 0 "Success" or -1 "Fail".
                        int code = (success) ? 0 : -1;
                        String msg = (success) ? "Success" : "Fail";
                        StoveToast.showDevToast(context, "Cancel Subscription", code, msg);
                        CancelSubscribeModel returnModel = new CancelSubscribeModel(requestId, code, msg);
                        StoveNotifier.notifyCancelSubscribe(returnModel);
                    }
                });
            } else {
                refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                    @Override
                    public void onComplete(int return_code, String return_msg, String accessToken) {
                        if (return_code == 0 && StoveUtils.isNull(accessToken) == false) {
                            cancelSubscribe(context, requestId, params);
                        } else {
                            StoveToast.showDevToast(context, "cancelSubscribe", 40000, "Session Error. Check Platform Server.");
                            CancelSubscribeModel returnModel = new CancelSubscribeModel(requestId, 40000, "check platform server.");
                            StoveNotifier.notifyCancelSubscribe(returnModel);
                        }
                    }
                });
            }
        } else { // Invalid Param
            StoveToast.showDevToast(context, "Cancel Subscribe", 39002, "Invalid Params.");
            CancelSubscribeModel returnModel = new CancelSubscribeModel(requestId, 39002, "Invalid Params.");
            StoveNotifier.notifyCancelSubscribe(returnModel);
        }
    }

    private void purchase(final Context context, final String requestId, final JSONObject params) {
        StoveLogger.d(TAG, "purchase()");
        // Check Initialize
        if (Stove.isInitialize() != true) {
            StoveToast.showDevToast(context, "Purchase", 39005, "No Initialized");
            // Every failure model carries the caller's payload so the game can match it; params
            // must be non-null even for these early failures.
            PurchaseModel returnModel = new PurchaseModel(requestId, 39005, "No Initialized", params.optString("payload"));
            StoveNotifier.notifyPurchase(returnModel);
            return;
        }

        // Check Login
        if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "Purchase", 39006, "No Login State.");
            PurchaseModel returnModel = new PurchaseModel(requestId, 39006, "No Login State.", params.optString("payload"));
            StoveNotifier.notifyPurchase(returnModel);
            return;
        }

        // Check Params
        if (params.length() > 0) {
            // Check AccessToken
            if (Stove.isValidAccessToken(context)) {
                // The purchase screen receives the full params JSON; this method sends no success
                // result itself.
                displayPalmpleUI(context, requestId, "com.palmple.action.PURCHASE", params.toString());
            } else {
                refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                    @Override
                    public void onComplete(int return_code, String return_msg, String accessToken) {
                        if (return_code == 0 && StoveUtils.isNull(accessToken) == false) {
                            // After a refresh the whole purchase call reruns, checks included.
                            purchase(context, requestId, params);
                        } else {
                            StoveToast.showDevToast(context, "purchase", 40000, "Session Error. Check Platform Server.");
                            PurchaseModel returnModel = new PurchaseModel(requestId, 40000, "check platform server.", params.optString("payload"));
                            StoveNotifier.notifyPurchase(returnModel);
                        }
                    }
                });
            }
        } else { // Invalid Param
            StoveToast.showDevToast(context, "Purchase", 39002, "Invalid Params.");
            PurchaseModel returnModel = new PurchaseModel(requestId, 39002, "Invalid Params.", params.optString("payload"));
            StoveNotifier.notifyPurchase(returnModel);
        }
    }

    private void launchUI(final Context context, final String requestId, final JSONObject params) {
        // Null params fail before any other check, without a ui_num.
        if (params == null) {
            StoveToast.showDevToast(context, "LaunchUI", 39002, "Invalid Params.");
            LaunchUIModel returnModel = new LaunchUIModel(requestId, 39002, "Invalid Params.");
            StoveNotifier.notifyLaunchUI(returnModel);
            return;
        }
        // optInt gives 0 when ui_num is missing, so the log shows 0.
        StoveLogger.d(TAG, "launchUI()_" + params.optInt("ui_num"));
        // Check Initialize
        if (Stove.isInitialize() != true) {
            try {
                StoveToast.showDevToast(context, "LaunchUI", 39005, "No Initialized");
                // getInt throws for a missing or non-numeric ui_num, which turns this report into
                // 32002.
                LaunchUIModel returnModel = new LaunchUIModel(requestId, 39005, "No Initialized", params.getInt("ui_num"));
                StoveNotifier.notifyLaunchUI(returnModel);
            } catch (JSONException e1) {
                StoveToast.showDevToast(context, "LaunchUI", 32002, "Json Parsing Error.");
                LaunchUIModel returnModel = new LaunchUIModel(requestId, 32002, "Json Parsing Error.");
                StoveNotifier.notifyLaunchUI(returnModel);
            }
            return;
        }

        // Check Login
        if (params.optInt("ui_num") != 17 && !Stove.isLogin()) {
            try {
                StoveToast.showDevToast(context, "LaunchUI", 39006, "No Login State.");
                LaunchUIModel returnModel = new LaunchUIModel(requestId, 39006, "No Login State.", params.getInt("ui_num"));
                StoveNotifier.notifyLaunchUI(returnModel);
            } catch (JSONException e1) {
                StoveToast.showDevToast(context, "LaunchUI", 32002, "Json Parsing Error.");
                LaunchUIModel returnModel = new LaunchUIModel(requestId, 32002, "Json Parsing Error.");
                StoveNotifier.notifyLaunchUI(returnModel);
            }
            return;
        }

        // Check Params
        if (params == null || params.length() <= 0) {
            StoveToast.showDevToast(context, "LaunchUI", 39002, "Invalid Params.");
            LaunchUIModel returnModel = new LaunchUIModel(requestId, 39002, "Invalid Params.");
            StoveNotifier.notifyLaunchUI(returnModel);
            return;
        }

        try {
            /*
            * 커뮤니티 LaunchUI 사용은 onlineSetting 의 STOVE_SOCIAL_TYPE 을 참조한다.
            * Default 는 community 로 사용한다.
            */
            isLaunchUICalled = true;
            // The launch flag was set just above, before ui_num is parsed, so it stays set until
            // the next resume even when this call fails.
            int uiNum = params.getInt("ui_num");
            switch (uiNum) {
                // STOVE_SOCIAL_TYPE "FEED" copies board_key to tagGroupKey and extension to
                // extensionTag so both spellings are in params; "COMMUNITY", any other value or no
                // key goes to openCommunity.
                case 200:
                    params.put("requestId", requestId);
                    if (OnlineSetting.getInstance().getConfigInfo().containsKey("STOVE_SOCIAL_TYPE")) {
                        if (OnlineSetting.getInstance().getConfigInfo().get("STOVE_SOCIAL_TYPE").equalsIgnoreCase("COMMUNITY")) {
                            openCommunity(context, requestId, params);
                            return;
                        } else if (OnlineSetting.getInstance().getConfigInfo().get("STOVE_SOCIAL_TYPE").equalsIgnoreCase("FEED")) {
                            // FEED 처리
                            if (params.has("board_key")) {
                                String tagGroupKey = params.getString("board_key");
                                params.put("tagGroupKey", tagGroupKey);
                            }
                            if (params.has("extension")) {
                                // getJSONObject throws when extension is not an object; the
                                // exception is caught below and the call continues into the
                                // popup-notice path.
                                params.put("extensionTag", params.getJSONObject("extension"));
                            }
                            startCommunity(context, params);
                            return;
                        }
                    }

                    openCommunity(context, requestId, params);
                    return;
                // 201 and 203 go to openCommunity only for STOVE_SOCIAL_TYPE "COMMUNITY", after
                // copying the feed key names to the community ones; anything else opens the feed
                // window directly.
                case 201:
                case 203:
                    params.put("requestId", requestId);
                    if (OnlineSetting.getInstance().getConfigInfo().containsKey("STOVE_SOCIAL_TYPE") && "COMMUNITY".equalsIgnoreCase(OnlineSetting.getInstance().getConfigInfo().get("STOVE_SOCIAL_TYPE"))) {
                        // 커뮤니티 처리
                        if (params.has("tagGroupKey")) {
                            String tagGroupKey = params.getString("tagGroupKey");
                            params.put("board_key", tagGroupKey);
                        }
                        if (params.has("extensionTag")) {
                            params.put("extension", params.getJSONObject("extensionTag"));
                        }
                        openCommunity(context, requestId, params);
                    } else {
                        // The close and back listeners are empty, so closing the feed window sends
                        // no result from here.
                        FeedBridge.getInstance().openFeedMainWindow(context, params.toString(), new FeedViewCloseListener() {

                            @Override
                            public void onClose(View v) {

                            }
                            @Override
                            public void onBack(View v) {

                            }
                        });
                    }
                    return;
                case 202: //  스크린 샷
                    // In community mode the image path becomes a one-item media array; example:
                    // image "/sdcard/a.png" gives media [{"type":"IMAGE","path":"/sdcard/a.png"}].
                    // Other modes open QosFeedWriterActivity with params as its data extra.
                    params.put("requestId", requestId);
                    StoveLogger.i(TAG, "LAUNCHUI_VALUE_STOVE_SCREENSHOT : " + params.toString());
                    if (OnlineSetting.getInstance().getConfigInfo().containsKey("STOVE_SOCIAL_TYPE")
                            && "COMMUNITY".equalsIgnoreCase(OnlineSetting.getInstance().getConfigInfo().get("STOVE_SOCIAL_TYPE"))) {
                        // 커뮤니티 처리
                        if (params.has("image")) {
                            String filePath = params.getString("image");

                            // 컨버팅 처리
                            JSONArray media = new JSONArray();
                            JSONObject obj = new JSONObject();
                            obj.put("type", "IMAGE");
                            obj.put("path", filePath);
                            media.put(obj);
                            params.put("media", media);

                            // 커뮤니티 처리
                            if (params.has("tagGroupKey")) {
                                String tagGroupKey = params.getString("tagGroupKey");
                                params.put("board_key", tagGroupKey);
                            }
                            if (params.has("extensionTag")) {
                                params.put("extension", params.getJSONObject("extensionTag"));
                            }
                            openCommunityMedia(context, requestId, params);
                        } else {
                            StoveToast.showDevToast(context, "LaunchUI", 39002, "Invalid Params.");
                            LaunchUIModel returnModel = new LaunchUIModel(requestId, 39002, "Invalid Params.");
                            StoveNotifier.notifyLaunchUI(returnModel);
                        }
                    } else {
                        // Loaded by name; a missing class throws ClassNotFoundException, which is
                        // caught below.
                        Class<?> activityClass = Class.forName("com.fenvozo.stovesdk.feed.QosFeedWriterActivity");
                        Intent intent = new Intent(context, activityClass);
                        intent.putExtra("data", params.toString());
                        context.startActivity(intent);
                    }
                    return;
                case 204: //   글쓰기
                    // "FEED" needs a media array and starts QosFeedWriterActivity with the path of
                    // the first entry whose type is IMAGE in any case; example: media
                    // [{"type":"VIDEO","path":"v"},{"type":"image","path":"p"}] gives image "p".
                    // "COMMUNITY", other values or no key use openCommunityMedia.
                    params.put("requestId", requestId);
                    if (OnlineSetting.getInstance().getConfigInfo().containsKey("STOVE_SOCIAL_TYPE")) {
                        if (OnlineSetting.getInstance().getConfigInfo().get("STOVE_SOCIAL_TYPE").equalsIgnoreCase("COMMUNITY")) {
                            openCommunityMedia(context, requestId, params);
                            return;
                        } else if (OnlineSetting.getInstance().getConfigInfo().get("STOVE_SOCIAL_TYPE").equalsIgnoreCase("FEED")) {
                            // FEED 처리
                            if (params.has("board_key")) {
                                String tagGroupKey = params.getString("board_key");
                                params.put("tagGroupKey", tagGroupKey);
                            }
                            if (params.has("extension")) {
                                params.put("extensionTag", params.getJSONObject("extension"));
                            }
                            // parameter param."image" reset.
                            if (params.has("media")) {
                                JSONArray media = params.getJSONArray("media");
                                boolean success = false;
                                for (int i = 0; i < media.length(); i++) {
                                    // Entries lacking type or path are passed over rather than
                                    // rejected.
                                    JSONObject obj = media.getJSONObject(i);
                                    if (obj.has("type") && obj.has("path")) {
                                        if (obj.getString("type").equalsIgnoreCase("IMAGE")) {
                                            String filePath = obj.getString("path");
                                            params.put("image", filePath);
                                            success = true;
                                            Class<?> activityClass = Class.forName("com.fenvozo.stovesdk.feed.QosFeedWriterActivity");
                                            Intent intent = new Intent(context, activityClass);
                                            intent.putExtra("data", params.toString());
                                            context.startActivity(intent);
                                            break;
                                        }
                                    }
                                }

                                if (!success) {
                                    StoveToast.showDevToast(context, "LaunchUI", 39002, "Invalid Params. (need type, path)");
                                    LaunchUIModel returnModel = new LaunchUIModel(requestId, 39002, "Invalid Params. (need type, path)");
                                    StoveNotifier.notifyLaunchUI(returnModel);
                                }
                            } else {
                                StoveToast.showDevToast(context, "LaunchUI", 39002, "Invalid Params. (need media)");
                                LaunchUIModel returnModel = new LaunchUIModel(requestId, 39002, "Invalid Params. (need media)");
                                StoveNotifier.notifyLaunchUI(returnModel);
                            }
                            return;
                        }
                    }
                    openCommunityMedia(context, requestId, params);
                    return;

                /* Profile Image 업로드 */
                case 205:
                    // The upload goes to FeedBridge with params as text; no result is sent from
                    // here.
                    params.put("requestId", requestId);
                    FeedBridge.getInstance().requestUploadProfileImage(context, params.toString());

                    return;

                case 206:
                    /* Start GuestBook */
                    params.put("requestId", requestId);
                    // Needs a non-empty COMMUNITY_GUEST_BOOK_URL. is_mine is false only when both
                    // member_no and nickname_no are non-empty; example: member_no "123" with
                    // nickname_no "" gives is_mine true.
                    if (OnlineSetting.getInstance().getConfigInfo().containsKey("COMMUNITY_GUEST_BOOK_URL")
                            && !OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_GUEST_BOOK_URL").isEmpty()) {
                        if ((params.has("member_no") && params.getString("member_no").length() > 0)
                                && (params.has("nickname_no") && params.getString("nickname_no").length() > 0)) {
                            params.put("is_mine", false);
                        } else {
                            params.put("is_mine", true);
                        }
                        // Same key, commnunity_url as spelled, that openCommunity fills.
                        params.put("commnunity_url", OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_GUEST_BOOK_URL"));
                        startCommunity(context, params);
                    } else {
                        StoveToast.showDevToast(context, "LaunchUI", 39002, "Invalid Param");
                        LaunchUIModel returnModel = new LaunchUIModel(requestId, 39002, "Invalid Param");
                        StoveNotifier.notifyLaunchUI(returnModel);
                    }

                    return;
            }
        } catch (Exception error) {
            // Any exception in the cases above is logged and control falls through to the
            // popup-notice path below, as does every ui_num without a case.
            StoveLogger.e(TAG, "", error);
        }

        // Popup notices and the remaining screens need a valid token; a failed refresh reports
        // 40000.
        if (Stove.isValidAccessToken(context)) {
            loadPopupNotice(context, requestId, params);
        } else {
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int return_code, String return_msg, String accessToken) {
                    if (return_code == 0 && StoveUtils.isNull(accessToken) == false) {
                        loadPopupNotice(context, requestId, params);
                    } else {
                        StoveToast.showDevToast(context, "LaunchUI", 40000, "Session Error. Check Platform Server.");
                        LaunchUIModel returnModel = new LaunchUIModel(requestId, 40000, "Session Error. Check Platform Server.");
                        StoveNotifier.notifyLaunchUI(returnModel);
                    }
                }
            });
        }
    }

    private void loadPopupNotice(Context context, String requestId, JSONObject params) {
        try {
            // 16 opens the PERMISSION screen and any other number the LAUNCHUI screen with params
            // as text; a missing ui_num is only printed and sends nothing.
            int uiNum = params.getInt("ui_num");
            if (uiNum == 8) {
                // Automatic popup notice
                PopupNoticeLoader popupNoticeLoader = new PopupNoticeLoader(context, requestId, params);
                // AsyncTask.execute: the GET runs off the main thread and onPostExecute reports
                // the outcome.
                popupNoticeLoader.execute(StoveURL.STOVE_SERVER_API_SDKWEB_POPUPNOTICE_AUTO);
            } else if (uiNum == 9) {
                // Manual popup notice
                String popupNoticeParam = params.optString("popupnotice_param");
                // A manual notice needs popupnotice_param, which is appended to the manual notice URL.
                if (StoveUtils.isNull(popupNoticeParam)) {
                    StoveToast.showDevToast(context, "LaunchUI", 39002, "Invalid Params.");
                    LaunchUIModel returnModel = new LaunchUIModel(requestId, 39002, "Invalid Params.", params.getInt("ui_num"));
                    StoveNotifier.notifyLaunchUI(returnModel);
                } else {
                    PopupNoticeManualLoader popupNoticeManualLoader = new PopupNoticeManualLoader(context, requestId, params);
                    // The parameter is appended to the manual URL as it is.
                    popupNoticeManualLoader.execute(StoveURL.STOVE_SERVER_API_SDKWEB_POPUPNOTICE_MANUAL + popupNoticeParam);
                }
            } else if (uiNum == 16) {
                displayPalmpleUI(context, requestId, "com.palmple.action.PERMISSION", params.toString());
            } else {
                displayPalmpleUI(context, requestId, "com.palmple.action.LAUNCHUI", params.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void popBackStack(Context context) {
        // Acts only for an Activity with a non-empty back stack and a fragment in stove_content;
        // otherwise nothing happens.
        if (context instanceof Activity) {
            FragmentManager FM = ((Activity) context).getFragmentManager();
            if (FM.getBackStackEntryCount() > 0) {
                Fragment fragment = FM.findFragmentById(com.fenvozo.stovesdk.R.id.stove_content);
                if (fragment != null) {
                    // A popup notice fragment closes itself through close(true); any other
                    // fragment is removed and its back-stack entry popped.
                    if (fragment instanceof PopupNoticeAppFragment) {
                        ((PopupNoticeAppFragment) fragment).close(true);
                    } else {
                        FM.beginTransaction().remove(fragment).commit();
                        FM.popBackStack();
                    }
                }
            }
        }
    }

    private class PopupNoticeLoader extends AsyncTask<String, Void, PopupNoticeListInfo> {
        private String requestId;
        private Context context;
        private JSONObject params;

        /**
         * Fetches and filters automatic popup notices in doInBackground, then orders them in
         * onPostExecute and shows them as an overlay fragment or through StoveActivity.
         */
        public PopupNoticeLoader(Context context, String requestId, JSONObject params) {
            super();
            this.requestId = requestId;
            this.context = context;
            this.params = params;
        }

        @Override
        protected PopupNoticeListInfo doInBackground(String... sUrl) {

            // Default object returned when the request throws before parsing.
            PopupNoticeListInfo popupNoticeListInfo = new PopupNoticeListInfo();
            StoveUrlRequest urlRequest = new StoveUrlRequest();

            try {
                Locale l = Locale.getDefault();
                String language = l.getLanguage();
                String country = l.getCountry();

                // The device language and country go along with the request.
                StoveHttpResponse httpResponse = urlRequest.sendGet(context, sUrl[0], language, country);

                // Gson gives null for a null or empty string, which onPostExecute reports as a
                // network error.
                popupNoticeListInfo = StoveGson.gson.fromJson(httpResponse.getReturnMessage(), PopupNoticeListInfo.class);

                if (popupNoticeListInfo != null) {
                    if (popupNoticeListInfo.getNotice_list().size() > 0) {
                        for (int i = 0; i < popupNoticeListInfo.getNotice_list().size(); i++) {
                            // Notices that StoveShare.checkPopupNoticeList rejects are removed,
                            // and i-- makes the loop look at the element that moved into the
                            // removed slot. Example: [a, b, c] with b rejected: at i=1 b goes, i
                            // drops to 0, and the next pass checks c at index 1.
                            if (!StoveShare.checkPopupNoticeList(context, popupNoticeListInfo.getNotice_list().get(i).getNotice_seq())) {
                                popupNoticeListInfo.getNotice_list().remove(i);
                                i--;
                            }
                        }
                    }
                }
            } catch (IllegalStateException e) {
                StoveLogger.e(TAG, e.toString());
            } catch (IOException e) {
                StoveLogger.e(TAG, e.toString());
            } catch (Throwable e) {
            }
            return popupNoticeListInfo;
        }

        @Override
        protected void onPostExecute(PopupNoticeListInfo result) {
            // Code 0 with notices shows them; code 0 without notices and code -1 count as success
            // with nothing shown; anything else, including null, is a network error.
            if (result != null && result.getReturn_code() == 0) {
                if (result.getNotice_list() != null && result.getNotice_list().size() > 0) {
                    // The list is rebuilt in ascending notice_ord: for each sorted value the first
                    // notice with that value not yet taken is used. Example: ords [3, 1, 2] give
                    // the notices in order 1, 2, 3.
                    int[] noticeOrder = new int[result.getNotice_list().size()];
                    for (int i = 0; i < result.getNotice_list().size(); i++) {
                        noticeOrder[i] = result.getNotice_list().get(i).getNotice_ord();
                    }

                    Arrays.sort(noticeOrder); // 정렬

                    ArrayList<NoticeListInfo> listInfo = new ArrayList<NoticeListInfo>();
                    for (int j = 0; j < noticeOrder.length; j++) {
                        for (int k = 0; k < result.getNotice_list().size(); k++) {
                            if (noticeOrder[j] == result.getNotice_list().get(k).getNotice_ord() && !listInfo.contains(result.getNotice_list().get(k))) {
                                listInfo.add(j, result.getNotice_list().get(k));
                                break;
                            }
                        }
                    }

                    // Bundle keys match the LAUNCHUI branch of displayPalmpleUI, where isManual
                    // "false" passes notice_list on.
                    Bundle bundle = new Bundle();
                    bundle.putString("palmple_requestid", requestId);
                    bundle.putParcelableArrayList("notice_list", listInfo);
                    bundle.putString("isManual", "false");
                    // launch_type "launch_overlay_type" shows the notices as a fragment over the
                    // caller's own activity instead of starting StoveActivity.
                    if ("launch_overlay_type".equalsIgnoreCase(params.optString("launch_type"))) {
                        if (context instanceof Activity) {
                            final Activity activity = (Activity) context;
                            View v = activity.findViewById(com.fenvozo.stovesdk.R.id.stove_content);

                            // Container made on first use: a full-size transparent FrameLayout
                            // added to the decor view's root, clickable so touches stop there
                            // instead of reaching the views below.
                            if (v == null) {
                                View v1 = new FrameLayout(context);
                                v1.setId(com.fenvozo.stovesdk.R.id.stove_content);
                                v1.setClickable(true);
                                v1.setBackgroundResource(android.R.color.transparent);
                                ((ViewGroup) activity.getWindow().getDecorView().getRootView()).addView(v1, new FrameLayout.LayoutParams(-1, -1));
                            }

                            final FragmentManager FM = activity.getFragmentManager();
                            PopupNoticeAppFragment fragment = new PopupNoticeAppFragment();
                            fragment.setArguments(bundle);
                            // commitAllowingStateLoss lets this run even after the activity saved
                            // its state, at the cost of losing the transaction if that state is
                            // restored.
                            FM.beginTransaction().replace(com.fenvozo.stovesdk.R.id.stove_content, fragment, fragment.getClass().getSimpleName()).addToBackStack(null).commitAllowingStateLoss();
                            // Only one back-stack listener exists at a time. A second overlay
                            // shown while one is open replaces the registered listener, and the
                            // new one also reports the earlier request when it closes.
                            final FragmentManager.OnBackStackChangedListener previousListener = mBackStackListener;
                            if (previousListener != null) {
                                FM.removeOnBackStackChangedListener(previousListener);
                                mBackStackListener = null;
                            }
                            if (mBackStackListener == null) {
                                mBackStackListener = new FragmentManager.OnBackStackChangedListener() {
                                    @Override
                                    public void onBackStackChanged() {
                                        FragmentManager FM = activity.getFragmentManager();
                                        // Called on every back-stack change but acts only once the
                                        // stack is empty: it removes the container, reports UI 8
                                        // closed with code 0, unregisters itself and then runs the
                                        // listener it replaced.
                                        if (FM.getBackStackEntryCount() < 1) {
                                            ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
                                            rootView.removeView(activity.findViewById(com.fenvozo.stovesdk.R.id.stove_content));
                                            StoveToast.showDevToast(activity, "LaunchUI", 0, "Closed UI : 8");
                                            LaunchUIModel returnModel = new LaunchUIModel(requestId, 0, "Closed UI - 8", 8);
                                            StoveNotifier.notifyLaunchUI(returnModel);

                                            FM.removeOnBackStackChangedListener(this);
                                            mBackStackListener = null;
                                            if (previousListener != null) {
                                                previousListener.onBackStackChanged();
                                            }
                                        }
                                    }
                                };
                                FM.addOnBackStackChangedListener(mBackStackListener);
                            }
                        } else {
                            // The overlay needs an Activity; any other context gets -1 for UI 8.
                            StoveToast.showDevToast(context, "LaunchUI", 0, "Success");
                            LaunchUIModel returnModel = new LaunchUIModel(requestId, -1, "context is not activity", 8);
                            StoveNotifier.notifyLaunchUI(returnModel);
                        }
                    } else {
                        // Non-overlay launches go to StoveActivity, which receives the sorted
                        // list.
                        displayPalmpleUI(context, "com.palmple.action.LAUNCHUI", bundle);
                    }
                } else {
                    StoveToast.showDevToast(context, "LaunchUI", 0, "Success");
                    LaunchUIModel returnModel = new LaunchUIModel(requestId, 0, "Success", 8);
                    StoveNotifier.notifyLaunchUI(returnModel);
                }
            } else if (result != null && result.getReturn_code() == -1) {
                StoveToast.showDevToast(context, "LaunchUI", 0, "Success");
                LaunchUIModel returnModel = new LaunchUIModel(requestId, 0, "Success", 8);
                StoveNotifier.notifyLaunchUI(returnModel);
            } else { // Network Error
                StoveToast.showDevToast(context, "LaunchUI", 39001, "Network Error.");
                LaunchUIModel returnModel = new LaunchUIModel(requestId, 39001, "Network Error.", 8);
                StoveNotifier.notifyLaunchUI(returnModel);
            }
        }
    }

    private void configInfo(final Context context, final String requestId) {
        // Only the init check applies; no login or token is needed.
        StoveLogger.d(TAG, "configInfo()");
        // Check Initialize
        if (Stove.isInitialize() != true) {
            StoveToast.showDevToast(context, "ConfigInfo", 39005, "No Initialized");
            ConfigInfoModel returnModel = new ConfigInfoModel(requestId, 39005, "No Initialized");
            StoveNotifier.notifyConfigInfo(returnModel);
            return;
        }
        JSONObject configInfoJson = new JSONObject();
        try {
            // The reply is built as raw JSON with api_id 6 and sent as a string, not as a model
            // object.
            configInfoJson.put("return_code", 0);
            configInfoJson.put("return_message", "Success");
            configInfoJson.put("request_id", requestId);
            configInfoJson.put("api_id", 6);
            configInfoJson.put("config_info", StoveGson.hashMapToJSON(OnlineSetting.getInstance().getConfigInfo()));
        } catch (JSONException e) {
            // A JSONException while building the reply is reported as 39999.
            ConfigInfoModel returnModel = new ConfigInfoModel(requestId, 39999, "parsing error.");
            StoveNotifier.notifyConfigInfo(returnModel);
            return;
        }

        StoveNotifier.notifyConfigInfo(configInfoJson.toString());
        StoveToast.showDevToast(context, "ConfigInfo", 0, "Success");
    }

    private void shareSNS(Context context, String requestId, JSONObject params)  {
        // Results use BaseResult with api 20; the early failures show no developer toast.
        if (Stove.isInitialize() != true) {
            BaseResult returnModel = new BaseResult(20, requestId, 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(returnModel);
            return;
        }

        if (!Stove.isLogin()) {
            BaseResult returnModel = new BaseResult(20, requestId, 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(returnModel);
            return;
        }

        String sns_type = params.optString("sns_type");
        String share_type = params.optString("share_type");
        // Both sns_type and share_type must be non-empty; their values are matched only below.
        if (TextUtils.isEmpty(sns_type) || TextUtils.isEmpty(share_type)) {
            BaseResult returnModel = new BaseResult(20, requestId, 39002, "Invalid Param");
            StoveNotifier.notifyBaseModel(returnModel);
            return;
        }

        // The Facebook SDK is initialized on demand, only for Facebook shares.
        if("facebook".equals(sns_type) && !FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
        }
        try {
            Class<?> activityClass = Class.forName("com.fenvozo.stovesdk.activity.StoveActivity");
            Intent intent = new Intent(context, activityClass);

            // Facebook image gives screen 202 and Facebook url 201, and sns_type google gives 200
            // whatever share_type is; any other pair starts StoveActivity without a screen number.
            if("facebook".equals(sns_type) && "image".equals(share_type)) { // Facebook Image
                intent.putExtra("PalmpleUI_Number", 202);
            }
            if("facebook".equals(sns_type) && "url".equals(share_type)) { // Facebook Url
                intent.putExtra("PalmpleUI_Number", 201);
            }
            if("google".equals(sns_type)) { // Google
                intent.putExtra("PalmpleUI_Number", 200);
            }
            intent.putExtra("palmple_requestid", requestId);
            // Every content field is read with optString, so missing ones travel as "".
            intent.putExtra("content_title", params.optString("content_title"));
            intent.putExtra("content_description", params.optString("content_description"));
            intent.putExtra("content_url", params.optString("content_url"));
            intent.putExtra("image_path", params.optString("image_path"));
            intent.putExtra("image_url", params.optString("image_url"));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAdvertiseGamePush(final Context context, final String requestId, final JSONObject params) {
        // Check Initialize
        if(!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "GetMemberPushState", 39005, "No Initialized");
            BaseResult returnModel = new BaseResult(21, requestId, 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(returnModel);
            return;
        }

        // Check LoginState
        if(!Stove.isLogin()) {
            StoveToast.showDevToast(context, "SetPushInfo", 39006, "No Logged in");
            BaseResult returnModel = new BaseResult(21, requestId, 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(returnModel);
            return;
        }

        // optInt gives 0, not -1, for a missing or non-numeric type, so only an explicit -1 is
        // rejected; value must be non-empty.
        final int type = params.optInt("type");
        final String value = params.optString("value");
        if(type == -1 || TextUtils.isEmpty(value)) {
            StoveToast.showDevToast(context, "SetMemberPushInfo", 39002, "Invalid Param");
            BaseResult returnModel = new BaseResult(21, requestId, 39002, "Invalid Param");
            StoveNotifier.notifyBaseModel(returnModel);
            return;
        }

        // Check AccessToken
        if (Stove.isValidAccessToken(context)) {
            requestSetMemberPushInfo( context, requestId, type, value);
        } else {
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int return_code, String return_msg, String accessToken) {
                    if (return_code == 0 && StoveUtils.isNull(accessToken) == false) {
                        requestSetMemberPushInfo(context, requestId, type, value);
                    } else {
                        StoveToast.showDevToast(context, "SetMemberPushInfo", 40000, "Session Error. Check Platform Server.");
                        BaseResult returnModel = new BaseResult(21, requestId, 40000, "Session Error. Check Platform Server.");
                        StoveNotifier.notifyBaseModel(returnModel);
                    }
                }
            });
        }
    }

    private void getAdvertiseGamePush(final Context context, final String requestId) {
        // Check Initialize
        if(!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "GetMemberPushState", 39005, "No Initialized");
            BaseResult returnModel = new BaseResult(22, requestId, 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(returnModel);
            return;
        }

        // Check LoginState
        if(!Stove.isLogin()) {
            StoveToast.showDevToast(context, "SetPushInfo", 39006, "No Logged in");
            BaseResult returnModel = new BaseResult(22, requestId, 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(returnModel);
            return;
        }

        // Check AccessToken
        if (Stove.isValidAccessToken(context)) {
            requestGetMemberPushInfo(context, requestId);
        } else {
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int return_code, String return_msg, String accessToken) {
                    if (return_code == 0 && StoveUtils.isNull(accessToken) == false) {
                        requestGetMemberPushInfo( context, requestId);
                    } else {
                        StoveToast.showDevToast(context, "GET MEMBER PUSH INFO", 40000, "Session Error. Check Platform Server.");
                        BaseResult returnModel = new BaseResult(22, requestId, 40000, "Session Error. Check Platform Server.");
                        StoveNotifier.notifyBaseModel(returnModel);
                    }
                }
            });
        }
    }

    private void requestGetMemberPushInfo(final Context context, final String requestId) {
        // GET with an empty JSON body on the member push info URL; the request goes onto the
        // RequestManager queue and these listeners run when Volley delivers the answer.
        String url = StoveURL.STOVE_SERVER_URL_MEMBER_PUSHINFO;

        JsonObjectRequest getPushRequest = StoveUtils.newStoveRequest(context, Request.Method.GET,  url, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                int return_code = json.optInt("return_code");
                String return_msg = json.optString("return_message");
                if(return_code == 0) {
                    StoveToast.showDevToast(context, "GET MEMBER PUSH INFO", 0, return_msg);
                    // The whole answer is parsed into GetMemberPushResult and stamped with api 22
                    // and the request id.
                    GetMemberPushResult model = StoveGson.gson.fromJson(json.toString(), GetMemberPushResult.class);
                    model.setOb_type(22);
                    model.setRequest_id(requestId);
                    StoveNotifier.notifyBaseModel(model);
                } else if(return_code == 11236 || return_code == 90001) {
                    refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int return_code, String return_msg, String accessToken) {
                            if (return_code == 0 && StoveUtils.isNull(accessToken) == false) {
                                requestGetMemberPushInfo(context, requestId);
                            } else {
                                StoveToast.showDevToast(context, "GET MEMBER PUSH INFO", 40000, "Session Error. Check Platform Server.");
                                BaseResult returnModel = new BaseResult(22, requestId, 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifyBaseModel(returnModel);
                            }
                        }
                    });
                }  else {
                    // Other codes: the server code goes out with its message, or "Network Error"
                    // when empty, though the developer toast shows 39001.
                    String msg = (TextUtils.isEmpty(return_msg)) ? "Network Error" : return_msg;
                    StoveLogger.e(TAG, msg);
                    StoveToast.showDevToast(context, "GET MEMBER PUSH INFO", 39001, msg);
                    BaseResult returnModel = new BaseResult(22, requestId, return_code, msg);
                    StoveNotifier.notifyBaseModel(returnModel);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StoveLogger.e(TAG, "SET MEMBER PUSH INFO" + " NETWORK ERROR", error);
                StoveToast.showDevToast(context, "GET MEMBER PUSH INFO", 39001, "Network Error");
                // Transport failure is reported as 39001.
                BaseResult returnModel = new BaseResult(22, requestId, 39001, "Network Error");
                StoveNotifier.notifyBaseModel(returnModel);
            }
        });
        RequestManager.getInstance(context).addToRequestQueue(getPushRequest);
    }

    private void requestSetMemberPushInfo(final Context context, final String requestId, final int type, final String value) {
        // Same URL as the read, but PUT with a body of type and value.
        String url = StoveURL.STOVE_SERVER_URL_MEMBER_PUSHINFO;

        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("type", type);
            jsonParam.put("value", value);
        } catch (Exception error) {
        }

        JsonObjectRequest setPushReq = StoveUtils.newStoveRequest(context, Request.Method.PUT, url, jsonParam, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                int return_code = json.optInt("return_code");
                String return_msg = json.optString("return_message");
                if(return_code == 0) {
                    StoveToast.showDevToast(context, "SET MEMBER PUSH INFO", 0, return_msg);
                    GetMemberPushResult model = StoveGson.gson.fromJson(json.toString(), GetMemberPushResult.class);
                    // The answer reuses GetMemberPushResult, stamped with api 21.
                    model.setOb_type(21);
                    model.setRequest_id(requestId);
                    StoveNotifier.notifyBaseModel(model);
                } else if(return_code == 11236 || return_code == 90001) {
                    refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int return_code, String return_msg, String accessToken) {
                            if (return_code == 0 && StoveUtils.isNull(accessToken) == false) {
                                requestSetMemberPushInfo(context, requestId, type, value);
                            } else {
                                StoveToast.showDevToast(context, "SET MEMBER PUSH INFO", 40000, "Session Error. Check Platform Server.");
                                BaseResult returnModel = new BaseResult(21, requestId, 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifyBaseModel(returnModel);
                            }
                        }
                    });
                } else {
                    String msg = (TextUtils.isEmpty(return_msg)) ? "Network Error" : return_msg;
                    BaseResult returnModel = new BaseResult(21, requestId, return_code, msg);
                    StoveLogger.e(TAG, msg);
                    StoveToast.showDevToast(context, "SET MEMBER PUSH INFO", 39001, msg);
                    StoveNotifier.notifyBaseModel(returnModel);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BaseResult returnModel = new BaseResult(21, requestId, 39001, "Network Error");
                StoveLogger.e(TAG, "SET MEMBER PUSH INFO" + " NETWORK ERROR", error);
                StoveToast.showDevToast(context, "SET MEMBER PUSH INFO", 39001, "Network Error");
                StoveNotifier.notifyBaseModel(returnModel);
            }
        });
        RequestManager.getInstance(context).addToRequestQueue(setPushReq);
    }

    private void openCommunity(final Context context, final String requestId, final JSONObject params) {
        try {
            // A community_type_key asks the server for that board's URL, formatted from the game
            // id and the key; without it the configured COMMUNITY_HOME_URL is used. optString
            // returns "" rather than null, so only the empty test decides.
            if (params.optString("community_type_key") != null && !params.optString("community_type_key").isEmpty()) {
                String communityType = params.optString("community_type_key");
                String url = String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_COMMUNITY_URL, OnlineSetting.getInstance().getGameId(), communityType);
                JsonObjectRequest communityRequest = StoveUtils.newStoveRequest(context, Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int code = response.optInt("return_code");
                        String errorMsg = response.optString("return_message");

                        if (code == 0) {
                            try {
                                params.put("requestId", requestId);
                                // The URL in the answer's value field goes under commnunity_url,
                                // and the window opens with the whole params object.
                                params.put("commnunity_url", response.optString("value"));
                                startCommunity(context, params);
                            } catch (Exception error) {
                                int errorCode = 39002;
                                String errorMessage = "Invalid Param";
                                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, errorCode, errorMessage, 200));
                            }
                        } else {
                            // Failure
                            if(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_HOME_URL") != null && !OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_HOME_URL").isEmpty()) {
                                // Server refusal falls back to COMMUNITY_HOME_URL when configured;
                                // otherwise -1 goes out with the server message or a hint naming
                                // both settings.
                                try {
                                    params.put("commnunity_url", OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_HOME_URL"));
                                    startCommunity(context, params);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    int errorCode = 39002;
                                    String errorMessage = "Invalid Param";
                                    StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, errorCode, errorMessage, 200));
                                }
                            }  else {
                                int errorCode = -1;
                                if(TextUtils.isEmpty(errorMsg)) errorMsg = "Need LAUNCHUI_KEY_COMMUNITY_TYPE_KEY or COMMUNITY_HOME_URL !";
                                StoveToast.showDevToast(context, "LaunchUI", errorCode, errorMsg);
                                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, errorCode, errorMsg, 200));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        int errorCode = 39001;
                        String errorMsg = "Network Error";
                        StoveToast.showDevToast(context, "LaunchUI", errorCode, errorMsg);
                        // Reports from this method carry UI number 200 even when launchUI was
                        // called with 201 or 203.
                        StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, errorCode, errorMsg, 200));
                    }
                });

                RequestManager.getInstance(context).addToRequestQueue(communityRequest);
            } else {
                // is null
                if(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_HOME_URL") != null && !OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_HOME_URL").isEmpty()) {
                    // No type key: the home URL is used directly without asking the server.
                    params.put("commnunity_url", OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_HOME_URL"));
                    startCommunity(context, params);
                }  else {
                    int errorCode = -1;
                    String errorMsg = "Need LAUNCHUI_KEY_COMMUNITY_TYPE_KEY or COMMUNITY_HOME_URL !";
                    StoveToast.showDevToast(context, "LaunchUI", errorCode, errorMsg);
                    StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, errorCode, errorMsg, 200));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            int errorCode = 39002;
            String errorMsg = "Invalid Param";
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, errorCode, errorMsg, 200));
        }
    }

    private void openCommunityMedia(final Context context, final String requestId, final JSONObject params) {
        try {
            // Needs COMMUNITY_WRITE_URL; a missing or empty value reports -1 with UI number 204,
            // while a JSONException reports 39002 with 200.
            if(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_WRITE_URL") != null && !OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_WRITE_URL").isEmpty()) {
                params.put("commnunity_url", OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_WRITE_URL"));
                startCommunity(context, params);
            }  else {
                int errorCode = -1;
                String errorMsg = "Need COMMUNITY_WRITE_URL  !";
                StoveToast.showDevToast(context, "LaunchUI", errorCode, errorMsg);
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, errorCode, errorMsg, 204));
            }
        }catch(JSONException e) {
            e.printStackTrace();
            int errorCode = 39002;
            String errorMsg = "Invalid Param";
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, errorCode, errorMsg, 200));
        }
    }

    private void startCommunity(Context context, JSONObject jsonParam) {
        // Opens the FeedBridge window with params as JSON text; the empty listeners mean closing
        // it sends no result from here.
        FeedBridge.getInstance().openFeedMainWindow(context, jsonParam.toString(), new FeedViewCloseListener() {

            @Override
            public void onClose(View v) {

            }
            @Override
            public void onBack(View v) {

            }
        });
    }

    private NoticeInfo parseNoticeInfo(BaseResult result) {
        // Only JoinResult and AutoLoginResult carry notice info; any other type, or null, gives
        // null, which Gson.toJson turns into the string "null" for the BAN screen.
        NoticeInfo info = null;
        if (result != null) {
            if (result instanceof JoinResult) {
                JoinResult joinResult = (JoinResult) result;
                info = joinResult.getNotice_info();
            } else if (result instanceof AutoLoginResult) {
                AutoLoginResult autoLoginResult = (AutoLoginResult) result;
                info = autoLoginResult.getNotice_info();
            }
        }
        return info;
    }

    // JoinResult/AutoLoginResult
    private void processLogin(Context context, String requestId, BaseResult result) {
        // A null answer reports 40000 and changes no state.
        if (result == null) {
            notifyLogin(context, requestId, 40000, "Session Error. Check Platform Server.", null);
            return;
        }

        // Routing by code: 0 finishes or gates login, 11239 opens SLEEP, 10172 from auto login
        // opens UNREGISTER_CANCEL, 10122 opens BAN, and any other code clears the stored refresh
        // token and reports the failure.
        int return_code = result.getReturn_code();
        String return_msg = result.getReturn_message();
        AccountInfo accInfo = null;
        if (return_code == 0) {
            NoticeInfo noticeInfo = null;
            UpdateInfo updateInfo = null;
            String accessToken = null;
            int expireIn = 0;
            // Join and auto-login answers expose the same fields; auto login's expires_in goes
            // through Integer.valueOf.
            if (result instanceof JoinResult) {
                JoinResult joinResult = (JoinResult) result;
                accInfo = joinResult.getAccount_info();
                noticeInfo = joinResult.getNotice_info();
                updateInfo = joinResult.getUpdate_info();
                accessToken = joinResult.getAccess_token();
                expireIn = joinResult.getExpires_in();
            } else if (result instanceof AutoLoginResult) {
                AutoLoginResult loginResult = (AutoLoginResult) result;
                accInfo = loginResult.getAccount_info();
                noticeInfo = loginResult.getNotice_info();
                updateInfo = loginResult.getUpdate_info();
                accessToken = loginResult.getAccess_token();
                expireIn = Integer.valueOf(loginResult.getExpires_in());
            }

            // A notice blocks login: notice_code 1 opens NOTICE, any other code BAN, and no
            // account is stored.
            if (noticeInfo != null) {
                StoveLogger.d(TAG, "NoticeMessage!!");
                if (noticeInfo.getNotice_code() == 1) {
                    displayPalmpleUI(context, requestId, "com.palmple.action.NOTICE", StoveGson.gson.toJson(noticeInfo));
                } else {
                    displayPalmpleUI(context, requestId, "com.palmple.action.BAN", StoveGson.gson.toJson(noticeInfo));
                }
            } else {
                if (updateInfo != null) {
                    StoveLogger.d(TAG, "UpdateMessage!!");
                    // Update code 2 opens UPDATE in every case, code 1 only while
                    // Stove.getUpdateCancelState() is false; the account is not stored when UPDATE
                    // opens.
                    if (updateInfo.getUpdate_code() == 2 || (updateInfo.getUpdate_code() == 1 && Stove.getUpdateCancelState() == false)) {
                        displayPalmpleUI(context, requestId, "com.palmple.action.UPDATE", StoveGson.gson.toJson(updateInfo));
                        return;
                    }
                }
                // Code 0 without account info opens the START screen.
                if (accInfo == null) {
                    displayPalmpleUI(context, requestId, "com.palmple.action.START", null);
                } else {
                    // Account, token and expiry are stored before any further screen, so those
                    // screens run with a session in place.
                    Stove.setAccountInfo(accInfo);
                    Stove.setAccessToken(context, accessToken);
                    Stove.setExpiresIn(expireIn);
                    Stove.setExpire_time(context, Stove.getNewExpiresTime());

                    if (!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST) {
                        // Heartbeat interval is half the token lifetime by integer division;
                        // example: 3600 gives 1800, and 3601 gives 1800 too. With
                        // STOVE_FLAG_HEARTBEAT_TEST set the current value is kept.
                        HeartbeatService.HEART_BEAT_TIME = (expireIn / 2);
                    }

                    // "N" for pwd_policy_yn sends the user to CHANGE_PASSWD before anything else.
                    if ("N".equals(accInfo.getPwd_policy_yn())) {
                        displayPalmpleUI(context, requestId, "com.palmple.action.CHANGE_PASSWD", null);
                    } else {
                        // First play: account type 0 goes to launch screen 301 and any other type
                        // to TERMS; only a returning player is notified from here.
                        if ("Y".equals(accInfo.getGame_first_play_yn())) {
                            if (accInfo.getAccount_type() == 0) { // 게스트
                                showLAUNCHUI(context, 301, requestId, null);
                            } else { // 게스트가 아닌 경우 약관동의
                                displayPalmpleUI(context, requestId, "com.palmple.action.TERMS", null);
                            }
                        } else {
                            // LOGIN SUCCESS
                            notifyLogin(context, requestId, return_code, return_msg, accInfo);
                        }
                    }
                }
            }
        } else if (return_code == 11239) {
            // 11239 stores whatever account and token the answer carries, then opens SLEEP with an
            // empty message.
            if (result instanceof JoinResult) {
                JoinResult joinResult = (JoinResult) result;
                accInfo = joinResult.getAccount_info();
                if (accInfo != null) {
                    Stove.setAccountInfo(accInfo);
                }
                String accessToken = joinResult.getAccess_token();
                if (!TextUtils.isEmpty(accessToken)) {
                    Stove.setAccessToken(context, accessToken);
                }
            } else if (result instanceof AutoLoginResult) {
                AutoLoginResult loginResult = (AutoLoginResult) result;
                accInfo = loginResult.getAccount_info();
                if (accInfo != null) {
                    Stove.setAccountInfo(accInfo);
                }
                String accessToken = loginResult.getAccess_token();
                if (!TextUtils.isEmpty(accessToken)) {
                    Stove.setAccessToken(context, accessToken);
                }
            }
            displayPalmpleUI(context, requestId, "com.palmple.action.SLEEP", "");
        } else if (result instanceof AutoLoginResult && return_code == 10172) {
            AutoLoginResult loginResult = (AutoLoginResult) result;
            // Only the token is stored; the withdrawal date becomes the message of the
            // UNREGISTER_CANCEL screen.
            Stove.setAccessToken(context, loginResult.getAccess_token());
            displayPalmpleUI(context, requestId, "com.palmple.action.UNREGISTER_CANCEL", loginResult.getWithdrawal_dt());
        } else if (return_code == 10122) {
            displayPalmpleUI(context, requestId, "com.palmple.action.BAN", StoveGson.gson.toJson(parseNoticeInfo(result)));
        } else {
            // With the token gone, the next autoLogin takes the silent request path instead of the
            // START screen.
            StoveShare.removeLoginRefreshToken(context); // 자동로그인 정보 삭제
            notifyLogin(context, requestId, return_code, return_msg, null);
        }
    }

    private void getResource(final Context context, final String requestId, final JSONObject params) {
        // Check Initialize
        if(!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "getResource", 39005, "No Initialized");
            BaseResult returnModel = new BaseResult(26, requestId, 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(returnModel);
            return;
        }

        // Check Login State
        if(Stove.getMemberNo() < 0) {
            // Login is judged by member number, as in the other account-level calls.
            StoveToast.showDevToast(context, "getResource", 39006, "No Logged in");
            BaseResult returnModel = new BaseResult(26, requestId, 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(returnModel);
            return;
        }

        final String key = params.optString("key");
        // key must be non-empty.
        if(TextUtils.isEmpty(key)) {
            StoveToast.showDevToast(context, "getResource", 39002, "Invalid Param");
            BaseResult returnModel = new BaseResult(26, requestId, 39002, "Invalid Param");
            StoveNotifier.notifyBaseModel(returnModel);
            return;
        }

        // Request
        mPresenter.requestGetResource(key, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                // Success goes out as a JSON help message with api 26 and the server's value
                // string; failures send -1 with the server message or "Fail", not the server code.
                StoveProgress.destroyProgressBar();
                int return_code = json.optInt("return_code");
                if (return_code == 0) {
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("api_id", 26);
                        jsonObj.put("request_id", requestId);
                        jsonObj.put("return_code", 0);
                        jsonObj.put("return_message", "Success");
                        jsonObj.put("value", json.optString("value"));

                    } catch (Exception e) {
                        StoveLogger.e(TAG, "", e);
                    }
                    StoveNotifier.notifyHelpMessage(jsonObj);
                } else {
                    String return_msg = json.optString("return_message");
                    if(TextUtils.isEmpty(return_msg)) {
                        return_msg = "Fail";
                    }
                    BaseResult returnModel = new BaseResult(26, requestId, -1, return_msg);
                    StoveNotifier.notifyBaseModel(returnModel);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StoveLogger.e(TAG, "", error);
                StoveProgress.destroyProgressBar();
                StoveToast.showDevToast(context, "getResource", 39001, "Network Error");
                BaseResult returnModel = new BaseResult(26, requestId, 39001, "Network Error");
                StoveNotifier.notifyBaseModel(returnModel);
            }
        });
    }

    private void getFacebookFriends(final Context context, final String requestId, final JSONObject params) {
        // Check Initialize
        if(!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "getFacebookFriends", 39005, "No Initialized");
            BaseResult returnModel = new BaseResult(23, requestId, 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(returnModel);
            return;
        }

        // Check LoginState
        if(!Stove.isLogin()) {
            StoveToast.showDevToast(context, "getFacebookFriends", 39006, "No Logged in");
            BaseResult returnModel = new BaseResult(23, requestId, 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(returnModel);
            return;
        }

        // Check AccessToken
        if (Stove.isValidAccessToken(context)) {
            // The friend screen receives the full params JSON; this method sends no success result
            // itself.
            StoveCore.displayPalmpleUI(context, requestId, "com.palmple.action.GETFBFRIENDS", params.toString());
        } else {
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int return_code, String return_msg, String accessToken) {
                    if (return_code == 0 && StoveUtils.isNull(accessToken) == false) {
                        StoveCore.displayPalmpleUI(context, requestId, "com.palmple.action.GETFBFRIENDS", params.toString());
                    } else {
                        StoveToast.showDevToast(context, "getFacebookFriends", 40000, "Session Error. Check Platform Server.");
                        BaseResult returnModel = new BaseResult(23, requestId, 40000, "Session Error. Check Platform Server.");
                        StoveNotifier.notifyBaseModel(returnModel);
                    }
                }
            });
        }
    }

    private void showFBInviteUI(final Context context, final String requestId, final JSONObject params) {
        // Check Initialize
        if(!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "showFBInviteUI", 39005, "No Initialized");
            BaseResult returnModel = new BaseResult(24, requestId, 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(returnModel);
            return;
        }

        // Check LoginState
        if(!Stove.isLogin()) {
            StoveToast.showDevToast(context, "showFBInviteUI", 39006, "No Logged in");
            BaseResult returnModel = new BaseResult(24, requestId, 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(returnModel);
            return;
        }

        // Check Params
        if(!params.has("facebook_applink_key")) {
            // Only facebook_applink_key is required, and unlike the friend list no token check
            // runs before the invite screen opens.
            BaseResult returnModel = new BaseResult(24, requestId, 39002, "Invalid Param");
            StoveNotifier.notifyBaseModel(returnModel);
            return;
        }
        StoveCore.displayPalmpleUI(context, requestId, "com.palmple.action.INVITEFBFRIENDS", params.toString());
    }

    private void getFacebookLoginState(final Context context, final String requestId) {
        // No init or login checks: this only reads the Facebook SDK's current token.
        if(!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
        }

        new AsyncTask<Void, Void, AccessToken>() {

            @Override
            protected AccessToken doInBackground(Void... params) {
                // The token is read in doInBackground, and the result is built in onPostExecute on
                // the main thread.
                return AccessToken.getCurrentAccessToken();
            }

            @Override
            protected void onPostExecute(AccessToken accessToken) {
                // Initialize Result
                FBLoginStateResult fbLoginInfo = new FBLoginStateResult(requestId, 0, "");
                // A missing, expired or empty token reports "N" with 39006; otherwise "Y" with the
                // token and the constructor's code 0.
                if (accessToken == null || accessToken.isExpired() || TextUtils.isEmpty(accessToken.getToken())) {
                    fbLoginInfo.setIsLogin("N");
                    fbLoginInfo.setReturn_code(39006);
                    fbLoginInfo.setReturn_message("No Logged in");
                } else {
                    fbLoginInfo.setIsLogin("Y");
                    fbLoginInfo.setAccessToken(accessToken.getToken());
                    fbLoginInfo.setReturn_message("Success");
                }
                // serializeNulls keeps unset fields as null in the JSON, and disableHtmlEscaping
                // leaves characters such as = and & in the token unescaped.
                Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
                StoveNotifier.notifyFacebook(gson.toJson(fbLoginInfo));
            }
        }.execute();
    }

    private class PopupNoticeManualLoader extends AsyncTask<String, Void, PopupNoticeListManualInfo> {

        private String requestId;
        private Context context;
        private JSONObject params;
        /**
         * Manual counterpart of PopupNoticeLoader: the server answers with a notice URL instead of
         * a list, passed on as noticeUrl with isManual "true", and its reports carry UI number 9.
         */
        public PopupNoticeManualLoader(Context context, String requestId, JSONObject params) {
            super();
            this.context = context;
            this.requestId = requestId;
            this.params = params;
        }

        @Override
        protected PopupNoticeListManualInfo doInBackground(String... sUrl) {
            StoveUrlRequest urlRequest = new StoveUrlRequest();

            PopupNoticeListManualInfo manualInfo = new PopupNoticeListManualInfo();
            try {
                Locale l = Locale.getDefault();
                String language = l.getLanguage();
                String country = l.getCountry();

                StoveHttpResponse httpResponse = urlRequest.sendGet(context, sUrl[0], language, country);

                manualInfo = StoveGson.gson.fromJson(httpResponse.getReturnMessage(), PopupNoticeListManualInfo.class);
            } catch (IllegalStateException e) {
                StoveLogger.e(TAG, e.toString());
            } catch (IOException e) {
                StoveLogger.e(TAG, e.toString());
            } catch (Throwable e) {
            }
            return manualInfo;
        }

        @Override
        protected void onPostExecute(PopupNoticeListManualInfo result) {
            // Same outcome rules as the automatic loader: 0 shows the notice, -1 counts as success
            // with nothing shown, and anything else, null included, is a network error.
            if (result != null && result.getReturn_code() == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("palmple_requestid", requestId);
                bundle.putString("noticeUrl", result.getReturn_url());
                bundle.putString("isManual", "true");
                if ("launch_overlay_type".equalsIgnoreCase(params.optString("launch_type"))) {
                    if (context instanceof Activity) {
                        final Activity activity = (Activity) context;
                        View v = activity.findViewById(com.fenvozo.stovesdk.R.id.stove_content);

                        if (v == null) {
                            View v1 = new FrameLayout(context);
                            v1.setId(com.fenvozo.stovesdk.R.id.stove_content);
                            v1.setClickable(true);
                            v1.setBackgroundResource(android.R.color.transparent);
                            ((ViewGroup) activity.getWindow().getDecorView().getRootView()).addView(v1, new FrameLayout.LayoutParams(-1, -1));
                        }

                        final FragmentManager FM = activity.getFragmentManager();
                        PopupNoticeAppFragment fragment = new PopupNoticeAppFragment();
                        fragment.setArguments(bundle);
                        // Overlay flow identical to UI 8, with its own close report for UI 9.
                        FM.beginTransaction().replace(com.fenvozo.stovesdk.R.id.stove_content, fragment, fragment.getClass().getSimpleName()).addToBackStack(null).commitAllowingStateLoss();
                        // As for UI 8, a listener already registered is replaced, and the new one
                        // also reports the earlier request when it closes.
                        final FragmentManager.OnBackStackChangedListener previousListener = mBackStackListener;
                        if (previousListener != null) {
                            FM.removeOnBackStackChangedListener(previousListener);
                            mBackStackListener = null;
                        }
                        if (mBackStackListener == null) {
                            mBackStackListener = new FragmentManager.OnBackStackChangedListener() {
                                @Override
                                public void onBackStackChanged() {
                                    FragmentManager FM = activity.getFragmentManager();
                                    if (FM.getBackStackEntryCount() < 1) {
                                        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
                                        rootView.removeView(activity.findViewById(com.fenvozo.stovesdk.R.id.stove_content));
                                        StoveToast.showDevToast(activity, "LaunchUI", 0, "Closed UI : 9");
                                        LaunchUIModel returnModel = new LaunchUIModel(requestId, 0, "Closed UI - 9", 9);
                                        StoveNotifier.notifyLaunchUI(returnModel);

                                        FM.removeOnBackStackChangedListener(this);
                                        mBackStackListener = null;
                                        if (previousListener != null) {
                                            previousListener.onBackStackChanged();
                                        }
                                    }
                                }
                            };
                            FM.addOnBackStackChangedListener(mBackStackListener);
                        }
                    } else {
                        StoveToast.showDevToast(context, "LaunchUI", 0, "Success");
                        LaunchUIModel returnModel = new LaunchUIModel(requestId, -1, "context is not activity", 9);
                        StoveNotifier.notifyLaunchUI(returnModel);
                    }
                } else {
                    displayPalmpleUI(context, "com.palmple.action.LAUNCHUI", bundle);
                }
            } else if (result != null && result.getReturn_code() == -1) {
                StoveToast.showDevToast(context, "LaunchUI", 0, "Success");
                LaunchUIModel returnModel = new LaunchUIModel(requestId, 0, "Success", 9);
                StoveNotifier.notifyLaunchUI(returnModel);
            } else { // Network Error
                StoveToast.showDevToast(context, "LaunchUI", 39001, "Network Error.");
                LaunchUIModel returnModel = new LaunchUIModel(requestId, 39001, "Network Error.", 9);
                StoveNotifier.notifyLaunchUI(returnModel);
            }
        }
    }

}
