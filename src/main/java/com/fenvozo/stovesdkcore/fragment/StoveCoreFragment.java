/*
 * Base fragment for the SDK's account screens. It swaps fragments in a container and runs join,
 * register, login, auto-login, logout, unregister and password-reset requests through LoadManager
 * loaders. Each server reply becomes either a UI action sent to the host activity through
 * onFragmentEventListener.onReceive, or a result sent through StoveNotifier. A return code of 0
 * stores the session in Stove and StoveShare, then checks for a notice or update screen before
 * completing through notifyLogin. Other codes open dialogs or route to the sleep, withdrawal or
 * ban flows. A completed login with account info, a logout or an unregister ends by finishing the
 * host activity.
 */
package com.fenvozo.stovesdkcore.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.fenvozo.stovesdkcore.FeedBridge;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.data.StoveLoginInfoManager;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.loader.FindPasswordLoader;
import com.fenvozo.stovesdkcore.loader.JoinLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.LoginLoader;
import com.fenvozo.stovesdkcore.loader.LogoutLoader;
import com.fenvozo.stovesdkcore.loader.RegisterLoader;
import com.fenvozo.stovesdkcore.loader.UnregisterLoader;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.ChangeUserModel;
import com.fenvozo.stovesdkcore.models.FbAccountInfo;
import com.fenvozo.stovesdkcore.models.JoinResult;
import com.fenvozo.stovesdkcore.models.LoginInfo;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.LoginResult;
import com.fenvozo.stovesdkcore.models.LogoutModel;
import com.fenvozo.stovesdkcore.models.LogoutResult;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.models.RegisterModel;
import com.fenvozo.stovesdkcore.models.RegisterResult;
import com.fenvozo.stovesdkcore.models.TermAgreeModel;
import com.fenvozo.stovesdkcore.models.UnregisterModel;
import com.fenvozo.stovesdkcore.models.UnregisterResult;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.models.UserInfo;
import com.fenvozo.stovesdkcore.presenter.LoginPresenter;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StoveCoreFragment extends Fragment {

    /**
     * Log tag used by every StoveLogger.d call in this class.
     */
    private final String TAG = "StoveCoreFragment";

    /**
     * Host activity, cast in onAttach. Every action string sent from this class (START, NOTICE,
     * UPDATE, BAN, TERMS, PUSH, CHANGE_PASSWD, TERMS_JOIN) leaves through its onReceive. It is
     * null until the fragment is attached, so no request may run before that.
     */
    protected onFragmentEventListener listener;

    /**
     * Created in onCreate and destroyed in onDestroy. Within this class only requestUpdateCancel
     * uses it, both for the auto-login request and for saving the session that request returns.
     */
    private LoginPresenter mPresenter;

    /**
     * On API 23 and later the framework calls this overload. It takes the listener from
     * getActivity(), so the host activity must implement onFragmentEventListener, or the cast
     * throws ClassCastException during attach.
     */
    @Override
    @TargetApi(23)
    public void onAttach(Context context)
    {
        super.onAttach(context);

        listener = (onFragmentEventListener) getActivity();

    }

    /**
     * Older attach callback. It assigns the same listener from the activity argument, with the
     * same requirement that the activity implements onFragmentEventListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        listener = (onFragmentEventListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here rather than in a field initializer because getActivity() returns the host
        // only once the fragment is attached, and the presenter is given that activity.
        mPresenter = new LoginPresenter(getActivity());
    }

    /**
     * Replaces whatever the container holds and records the change on the back stack under
     * nameTag, so Back restores the previous fragment. A plain commit() throws
     * IllegalStateException if it runs after the activity has saved its state.
     */
    protected void replaceFragment(int container, Fragment fragment, String nameTag){
        getFragmentManager().beginTransaction().replace(container, fragment).addToBackStack(nameTag).commit();

    }
    /**
     * Replaces with no back stack entry, so Back cannot return to the fragment that was replaced.
     */
    protected void replaceFragment(int container, Fragment fragment){
        getFragmentManager().beginTransaction().replace(container, fragment).commit();

    }

    /**
     * Same as the two-argument replace, but committed with commitAllowingStateLoss. It can
     * therefore run after the activity has saved its state, at the price that the change may be
     * lost if the activity is later restored from that state.
     */
    protected void replaceFramementAllowing(int container, Fragment fragment) {
        getFragmentManager().beginTransaction().replace(container, fragment).commitAllowingStateLoss();
    }

    /**
     * Adds the fragment on top of the container's current contents instead of replacing them, and
     * records no back stack entry.
     */
    protected void addFragment(int container, Fragment fragment){
        getFragmentManager().beginTransaction().add(container, fragment).commit();

    }
    /**
     * Adds on top and records the change under nameTag, so Back removes only the added fragment
     * and uncovers the one below.
     */
    protected void addFragment(int container,  Fragment fragment, String nameTag){
        getFragmentManager().beginTransaction().add(container, fragment).addToBackStack(nameTag).commit();

    }

    /**
     * Uses the container id returned by S.getIdsId for "palmple_container", the same id
     * goToFirstMenu uses. The fragment's simple class name becomes the back stack tag, so each
     * screen type is named on the stack after its class.
     */
    protected void replaceFragment(Fragment fragment){
        int container = S.getIdsId(getActivity(), "palmple_container");
        getFragmentManager().beginTransaction().replace(container, fragment).addToBackStack(fragment.getClass().getSimpleName()).commit();

    }


    /**
     * Forwards requestId, action and payload unchanged to the host listener after a debug log. The
     * userInfo overload of requestLogin uses it to open TERMS_JOIN with a Bundle payload.
     */
    protected void displayPalmpleUI(String requestId, String action, Object msg){
        StoveLogger.d(TAG, "displayPalmpleUI()");
        listener.onReceive(requestId, action, msg);
    }

    /**
     * Contract the host activity must meet. As sent from this class, action_name is one of the
     * "com.palmple.action.*" strings and data is null, a JSONObject, a JSON string produced by
     * StoveGson, or a Bundle, depending on which request produced it.
     */
    public interface onFragmentEventListener {
        void onReceive(String requestId, String action_name, Object data);
    }


    /**
     * Sends the auto-login request through the presenter and routes its JSON reply. A successful
     * wake of a sleeping account, or a successful withdrawal cancel, calls this method again, so
     * the whole request repeats from the start. Stove's login flag is set to false before anything
     * else.
     */
    protected void requestUpdateCancel(final Context context, final String requestId ) {
        Stove.setLogin(false);

        // Without SDK initialization no request is sent. The caller still receives a LoginModel
        // with code 39005 and the "No Initialized" message through StoveNotifier, and a developer
        // toast shows the same values.
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Login", 39005, "No Initialized");

            StoveNotifier.notifyLogin(new LoginModel(requestId, 39005, "No Initialized"));
        } else {
            // The reply arrives as a raw JSONObject. Fields are read with opt* calls, which return
            // 0, an empty string or null for a missing key instead of throwing.
            mPresenter.requestAutologin(false, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject joRecvData) {

                    // Removes any progress bar the caller may have shown, before the reply is
                    // examined.
                    StoveProgress.destroyProgressBar();

                    // A reply with no return_code reads as 0 through optInt and so takes the
                    // success branch below.
                    int returnCode = joRecvData.optInt("return_code");
                    String returnMessage = joRecvData.optString("return_message");

                    AccountInfo accInfo = null;

                    JSONObject joAccInfo = joRecvData.optJSONObject("account_info");
                    if(joAccInfo != null) {
                        // account_info is optional. When present it is mapped to AccountInfo with
                        // StoveGson by passing its JSON text through the parser.
                        accInfo = StoveGson.gson.fromJson(joAccInfo.toString(), AccountInfo.class);
                    }

                    if (returnCode == 0) {
                        // Success without account info means there is no session to resume, so the
                        // host is asked to show the START screen instead of completing a login.
                        if (accInfo == null) {
                            listener.onReceive(requestId, "com.palmple.action.START", null);
                        } else {
                            // Stores the session through the presenter before any screen is
                            // chosen, so the tokens are saved even when a notice or update screen
                            // then takes over. expires_in comes in as a string and is parsed to a
                            // long.
                            mPresenter.saveLoginInfo(accInfo,
                                    Long.parseLong(joRecvData.optString("expires_in")),
                                    joRecvData.optString("access_token"),
                                    joRecvData.optString("refresh_token"));

                            // checkNotice sends NOTICE or UPDATE itself and returns true in that
                            // case. Only when it returns false do the checks go on to password
                            // policy, then first play, then a normal session, in that order. So a
                            // password-policy "N" wins over a first-play "Y".
                            if (checkNotice(requestId, joRecvData) == false) {
                                if ("N".equals(accInfo.getPwd_policy_yn())) {
                                    listener.onReceive(requestId, "com.palmple.action.CHANGE_PASSWD", null);
                                } else if ("Y".equals(accInfo.getGame_first_play_yn())) {
                                    // On a first play, account type 0 gets the PUSH screen and
                                    // every other type gets TERMS.
                                    if (accInfo.getAccount_type() == 0) {
                                        listener.onReceive(requestId, "com.palmple.action.PUSH", null);
                                    } else {
                                        listener.onReceive(requestId, "com.palmple.action.TERMS", null);
                                    }
                                } else {
                                    // 이미 로그인한 세션을 연다.
                                    notifyLogin(context, requestId, returnCode, returnMessage, accInfo);
                                }
                            }
                        }
                    } else if (returnCode == 11239) {
                        // Sleeping-account reply: the member number stays -1 when the reply has no
                        // account_info.
                        long memberNo = -1;
                        if (accInfo != null) memberNo = accInfo.getMember_no();

                        String access_token = joRecvData.optString("access_token");
                        // The boolean argument passed to the alert is true on this path. A
                        // successful wake sends the whole auto-login again. A failed one logs the
                        // Facebook LoginManager session out, first initializing the Facebook SDK
                        // if it has not been initialized yet.
                        StoveUtils.showSleepAccountAlert(StoveCoreFragment.this.getActivity(), memberNo, access_token, true, requestId, new StoveUtils.OnSleepAccountListener() {
                            @Override
                            public void onAwake(boolean success) {
                                if (success) {
                                    requestUpdateCancel(context, requestId);
                                } else {
                                    // LoginManager depends on an initialized Facebook SDK, hence
                                    // the isInitialized check before getInstance; the application
                                    // context is what gets passed.
                                    if (!FacebookSdk.isInitialized()) {
                                        FacebookSdk.sdkInitialize(getContext().getApplicationContext());
                                    }

                                    LoginManager loginManager = LoginManager.getInstance();
                                    if (loginManager != null)
                                        loginManager.logOut();
                                }
                            }
                        });
                    } else if (returnCode == 10172) {
                        // Withdrawal-pending reply. Unlike the sleep case, the member number falls
                        // back to Stove.getMemberNo() when account_info is absent.
                        long memberNo;
                        if (accInfo != null) {
                            memberNo = accInfo.getMember_no();
                        } else {
                            memberNo = Stove.getMemberNo();
                        }

                        // optString yields an empty string when withdrawal_dt is missing, and that
                        // value is passed to the alert as is.
                        String withdrawalDt = joRecvData.optString("withdrawal_dt");

                        // Each listener outcome ends differently. A successful cancel repeats
                        // auto-login. A failed cancel reports 39001 "Network Error" as a login
                        // result, and a user cancel reports 39003 "Task canceled". Choosing manual
                        // login only logs out of Facebook and sends no result.
                        StoveUtils.showUnregisterAccountAlert(StoveCoreFragment.this.getActivity(), memberNo, joRecvData.optString("access_token"), requestId, withdrawalDt, new StoveUtils.OnUnregistAccountListener() {
                            @Override
                            public void onUnregistCancel(boolean success) {
                                if (success) {
                                    requestUpdateCancel(context, requestId);
                                } else {
                                    notifyLogin(StoveCoreFragment.this.getContext(), requestId, 39001, "Network Error", null);
                                }
                            }

                            @Override
                            public void onUnregistCancelByUser() {
                                notifyLogin(StoveCoreFragment.this.getContext(), requestId, 39003, "Task canceled", null);
                            }

                            @Override
                            public void onUnregistManualLogin() {
                                if (!FacebookSdk.isInitialized()) {
                                    FacebookSdk.sdkInitialize(context);
                                }

                                LoginManager loginManager = LoginManager.getInstance();
                                if (loginManager != null)
                                    loginManager.logOut();

                            }

                        });
                    } else if (returnCode == 10122) {
                        // 이용제한 회원
                        JSONObject jsonNotice = joRecvData.optJSONObject("notice_info");
                        // For code 10122 the raw notice_info object goes to the host as a BAN
                        // action. optJSONObject makes it null if the reply has none.
                        listener.onReceive(requestId, "com.palmple.action.BAN", jsonNotice);
                    } else {

                        // Any other code only shows the server's message in a dialog that cannot
                        // be dismissed by Back. No StoveNotifier result is sent on this path.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(returnMessage);
                        builder.setCancelable(false);
                        builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {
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

    /**
     * Returns true when it has handed the host a NOTICE or UPDATE screen. A notice always wins,
     * and update_info is looked at only when notice_info is absent. Both are passed as JSONObject,
     * unlike the JSON strings the loader-based methods send.
     */
    protected boolean checkNotice(String requestId, JSONObject joRecvData) {
        boolean isNotice = false;

        JSONObject jsonNotice = joRecvData.optJSONObject("notice_info");
        if (jsonNotice != null) {
            // notice
            StoveLogger.d(TAG, "NoticeMessage!!");
            listener.onReceive(requestId, "com.palmple.action.NOTICE", jsonNotice);
            isNotice = true;

        } else {
            JSONObject jsonUpdate = joRecvData.optJSONObject("update_info");
            if (jsonUpdate != null) {
                int updateCode = jsonUpdate.optInt("update_code");
                // An update is shown when update_code is 2, or when it is 1 and Stove's
                // update-cancel state is false. For example, code 1 with the cancel state set
                // returns false here, while code 2 is shown either way. Any other code, including
                // a missing one read as 0, is ignored.
                if (updateCode == 2 || (updateCode == 1 && !Stove.getUpdateCancelState())) {
                    StoveLogger.d(TAG, "UpdateMessage!!");
                    listener.onReceive(requestId, "com.palmple.action.UPDATE", jsonUpdate);
                    isNotice = true;
                }
            }
        }

        return isNotice;
    }

    /**
     * Creates an account through JoinLoader. On a clean success with no notice or update pending,
     * it stores the session in Stove and finishes through notifyLogin, so a completed join is
     * reported to callers as a login result.
     */
    protected void requestJoin(final Context context, final String requestId, final int join_type,
                               final String member_id, final String password, UserInfo userInfo, List<FbAccountInfo> fbAccountInfoList, List<TermAgreeModel> termAgree){
        // Each callback below, on success or failure, removes this bar before doing anything else.
        StoveProgress.createProgressBar(context, false);

        LoadManager.startLoad(new JoinLoader(getActivity(), join_type, member_id, password,
                userInfo, fbAccountInfoList, termAgree, new LoadTask.OnLoadListener<JoinResult>(){
            @Override
            public void onLoadSuccess(JoinResult joinResult) {
                StoveProgress.destroyProgressBar();

                if(joinResult != null) {
                    int returnCode = joinResult.getReturn_code();
                    String returnMessage =joinResult.getReturn_message();

                    // A null account_info on success is passed along as is; notifyLogin then
                    // reports the code and message without account data.
                    if(returnCode == 0) {
                        AccountInfo accInfo = joinResult.getAccount_info();
                        NoticeInfo notice = joinResult.getNotice_info();
                        UpdateInfo update = joinResult.getUpdate_info();

                        // Notice and update are checked before any session state is saved. When
                        // either screen is shown, the account, token and expiry are not stored and
                        // no login result is sent from here. The notice code is not examined here.
                        // The update condition parses as code 2, or code 1 with the cancel state
                        // false, because && binds tighter than ||.
                        if (notice != null) {
                            // notice
                            StoveLogger.d(TAG, "NoticeMessage!!");
                            listener.onReceive(requestId, "com.palmple.action.NOTICE", StoveGson.gson.toJson(notice));
                        } else if (update != null && (update.getUpdate_code() == 2 || (update.getUpdate_code() == 1) && !Stove.getUpdateCancelState())) {
                            // update
                            StoveLogger.d(TAG, "UpdateMessage!!");
                            listener.onReceive(requestId, "com.palmple.action.UPDATE", StoveGson.gson.toJson(update));
                        } else {
                            // setExpiresIn runs before setExpire_time, which stores whatever
                            // Stove.getNewExpiresTime() returns at that moment.
                            Stove.setAccountInfo(accInfo);
                            Stove.setAccessToken(context, joinResult.getAccess_token());
                            Stove.setExpiresIn(joinResult.getExpires_in());

                            Stove.setExpire_time(context, Stove.getNewExpiresTime());
                            // Unless the heartbeat test flag is on, the heartbeat interval is set
                            // to half the token lifetime; for example, expires_in 3600 makes it
                            // 1800.
                            if (!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST) {
                                HeartbeatService.HEART_BEAT_TIME = (joinResult.getExpires_in() / 2);
                            }


                            notifyLogin(context, requestId, returnCode, returnMessage, accInfo);

                        }
                    } else if (returnCode == 10124) {
                        // Code 10124 on join: the confirm button switches to a login with the same
                        // credentials through the six-argument requestLogin, passing the original
                        // join_type, id, password and Facebook list. The other button only closes
                        // the dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(S.getString(getActivity(), "register_alert_error_emailexist"));
                        builder.setCancelable(false);
                        builder.setPositiveButton(S.getStringId(getActivity(), "register_alert_error_emailexist_button_login"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                requestLogin(context, requestId, join_type, member_id, password, fbAccountInfoList);
                                dialog.dismiss();
                            }
                        }).setNegativeButton(S.getStringId(getActivity(), "register_alert_error_emailexist_button_anotheremail"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();

                    }else if(joinResult.getReturn_code() == 10122){
                        // A ban reply sends the notice as a JSON string. If notice_info is
                        // missing, Gson turns the null into the four-character string "null".
                        NoticeInfo notice = joinResult.getNotice_info();
                        listener.onReceive(requestId, "com.palmple.action.BAN", StoveGson.gson.toJson(notice));

            } else {

                // Other non-zero codes show the server message. Nothing is reported through
                // StoveNotifier.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(joinResult.getReturn_message());
                builder.setCancelable(false);
                builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
                } else {    // joinResult is null

                    // A null result is shown as a network problem with a fixed English message.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Network Error");
                    builder.setCancelable(false);
                    builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }

            @Override
            public void onLoadFail(int resultCode, String resultMessage) {

                // Loader failure: only resultMessage reaches the user; resultCode is not shown.
                StoveProgress.destroyProgressBar();

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(resultMessage);
                builder.setCancelable(false);
                builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }));

    }

    /**
     * Registers member_id and password under join_type, passing current_join_type and a null value
     * in the loader's next slot to RegisterLoader. Results go to StoveNotifier as a RegisterModel;
     * requestListener, which may be null, learns the outcome as described on OnRequestListener.
     */
    protected void requestRegister(final Context context, final String requestId,
                                   final int current_join_type, final int join_type,
                                   final String member_id, final String password, final OnRequestListener requestListener){
        StoveProgress.createProgressBar(context, false);

        LoadManager.startLoad(new RegisterLoader(context, current_join_type, join_type, member_id, password, null, new LoadTask.OnLoadListener<RegisterResult>(){
            @Override
            public void onLoadSuccess(RegisterResult registerResult) {
                StoveProgress.destroyProgressBar();

                if(registerResult != null) {
                    int returnCode = registerResult.getReturn_code();
                    String returnMessage =registerResult.getReturn_message();

                    if(returnCode == 0) {
                        AccountInfo accInfo = registerResult.getAccount_info();
                        // The new session replaces the current one. The account, access token and
                        // expiry go into Stove, and the refresh token and login type go into
                        // StoveShare.
                        Stove.setAccountInfo(accInfo);
                        Stove.setAccessToken(context, registerResult.getAccess_token());
                        Stove.setExpiresIn(registerResult.getExpires_in());

                        Stove.setExpire_time(context, Stove.getNewExpiresTime());
                        if (!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST) {
                            HeartbeatService.HEART_BEAT_TIME = (registerResult.getExpires_in() / 2);
                        }
                        // A success reply is expected to carry account_info, since its refresh
                        // token and account type are read here without a check.
                        StoveShare.setLoginRefreshToken(context, accInfo.getRefresh_token());
                        StoveShare.setLoginType(context, accInfo.getAccount_type());

                        // 게스트 데이터 삭제
                        StoveFile.removeGuestRefreshToken();
                        FeedBridge.getInstance().removeOnlineToken(getContext());

                        // LoginInfo carries the fields the caller receives in the RegisterModel:
                        // type, id, number, nickname, image URL and game access token. The refresh
                        // token stays in StoveShare.
                        LoginInfo info = new LoginInfo();
                        info.setAccountType(accInfo.getAccount_type());

                        // The recent-login list is updated here whatever the account type;
                        // notifyLogin adds only type 1.
                        StoveLoginInfoManager.addRecentLoginInfo(getActivity(), accInfo);

                        info.setMemberId(accInfo.getMemberId());
                        info.setMemberNo(accInfo.getMember_no());
                        info.setNickname(accInfo.getAccount_nickname());
                        info.setProfileImgUrl(accInfo.getProfile_img_url());
                        info.setGame_access_token(accInfo.getGame_access_token());

                        StoveToast.showDevToast(context, "Register", returnCode, returnMessage);
                        StoveNotifier.notifyRegister(new RegisterModel(requestId, returnCode, returnMessage, info));

                        // A fixed English toast confirms success, in addition to the developer
                        // toast above.
                        StoveToast.showToast(getActivity(), "Success!");

                        NoticeInfo notice = registerResult.getNotice_info();
                        UpdateInfo update = registerResult.getUpdate_info();

                        // The register result above is sent before this check, so it goes out even
                        // when a notice or update screen follows. requestListener is called with
                        // true only when no notice or update screen is shown.
                        if(notice != null) {
                            // notice
                            StoveLogger.d(TAG, "NoticeMessage!!");
                            StoveCoreFragment.this.listener.onReceive(requestId, "com.palmple.action.NOTICE", StoveGson.gson.toJson(notice));
                        }else if(update != null){
                            // update
                            StoveLogger.d(TAG, "UpdateMessage!!");
                            // Same gate as checkNotice: code 2, or code 1 with the cancel state
                            // false. Because this branch is entered for any update_info, an update
                            // that fails the gate still reaches requestListener with true.
                            if(update.getUpdate_code() == 2 || (update.getUpdate_code() == 1)&&!Stove.getUpdateCancelState()){
                                StoveLogger.d(TAG, "UpdateMessage!!");
                                StoveCoreFragment.this.listener.onReceive(requestId, "com.palmple.action.UPDATE", StoveGson.gson.toJson(update));
                            } else if(requestListener != null) {
                                requestListener.onRequest(true);
                            }
                        }else{
                            if(requestListener != null) {
                                requestListener.onRequest(true);
                            }

                        }
                    } else if(returnCode == 10124){
                        // Email-exists reply: requestListener gets false only after the user
                        // presses confirm, so the caller's callback waits on the user.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(S.getString(getActivity(), "settingswitchregular_alert_error_emailexist"));
                        builder.setCancelable(false);
                        builder.setPositiveButton(S.getStringId(getActivity(), "settingswitchregular_ui_button_confirm"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                                if(requestListener != null) {
                                    requestListener.onRequest(false);
                                }

                            }
                        });
                        builder.show();

                    }else if(registerResult.getReturn_code() == 10122){
                        // A ban is reported to the host, and requestListener gets false right away
                        // without a dialog.
                        NoticeInfo notice = registerResult.getNotice_info();
                        StoveCoreFragment.this.listener.onReceive(requestId, "com.palmple.action.BAN", StoveGson.gson.toJson(notice));

                        if(requestListener != null) {
                            requestListener.onRequest(false);
                        }


                    } else {

                        // Other codes show the server message; false is reported once the user
                        // confirms.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(registerResult.getReturn_message());
                        builder.setCancelable(false);
                        builder.setPositiveButton(S.getStringId(getActivity(), "settingswitchregular_ui_button_confirm"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                                if(requestListener != null) {
                                    requestListener.onRequest(false);
                                }

                            }
                        });
                        builder.show();
                    }
                }else {
                    // A null result shows a fixed message and reports false after confirm.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Session Error. Check Platform Server.");

                    builder.setCancelable(false);
                    builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                            if(requestListener != null) {
                                requestListener.onRequest(false);
                            }
                        }
                    });
                    builder.show();
                }
            }

            @Override
            public void onLoadFail(int resultCode, String resultMessage) {

                // Loader failure: the dialog shows the loader's message, and false follows the
                // user's confirm.
                StoveProgress.destroyProgressBar();

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(resultMessage);
                builder.setCancelable(false);
                builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        if(requestListener != null) {
                            requestListener.onRequest(false);
                        }
                    }
                });
                builder.show();
            }
        }));
    }

    /**
     * Callback used by requestRegister. isSuccess is true when registration finished without
     * showing a notice or update screen. It is false after an error dialog is confirmed, and at
     * once on a ban. It is not called when a notice or a gated update screen is shown.
     */
    public interface OnRequestListener{
        void onRequest(boolean isSuccess);
    }


    /**
     * Plain login: delegates with isChangeUser set to false.
     */
    protected void requestLogin(final Context context, final String requestId, final int join_type,
                                final String member_id, final String password, List<FbAccountInfo> fbAccountInfoList){
        requestLogin(context, requestId, join_type, member_id, password, fbAccountInfoList, false);
    }

    protected void requestLogin(final Context context, final String requestId, final int join_type,
                                final String member_id, final String password, List<FbAccountInfo> fbAccountInfoList, boolean isChangeUser){

        // The change-user flag is recorded in Stove before the loader starts.
        Stove.setChangeUser(isChangeUser);

        StoveProgress.createProgressBar(context, false);

        LoadManager.startLoad(new LoginLoader(context, join_type, member_id, password, fbAccountInfoList, new LoadTask.OnLoadListener<LoginResult>() {
            @Override
            public void onLoadSuccess(LoginResult loginResult) {

                StoveProgress.destroyProgressBar();

                // When loginResult is null, nothing else runs after the progress bar is removed.
                if(loginResult != null) {
                    int returnCode = loginResult.getReturn_code();
                    String returnMessage = loginResult.getReturn_message();

                    if(returnCode == 0) {
                        AccountInfo accInfo = loginResult.getAccount_info();
                        // On success the account, access token, expiry and refresh token are all
                        // stored before the notice and update checks. They persist even when one
                        // of those screens is shown instead of completing the login.
                        Stove.setAccountInfo(accInfo);
                        Stove.setAccessToken(context, loginResult.getAccess_token());
                        Stove.setExpiresIn(loginResult.getExpires_in());
                        Stove.setExpire_time(context, Stove.getNewExpiresTime());
                        StoveShare.setLoginRefreshToken(context, accInfo.getRefresh_token());

                        NoticeInfo notice = loginResult.getNotice_info();
                        UpdateInfo update = loginResult.getUpdate_info();

                        if(notice != null) {
                            // notice
                            StoveLogger.d(TAG, "NoticeMessage!!");
                            // A notice with notice_code 1 becomes NOTICE. Any other notice code,
                            // including 0, becomes BAN.
                            if (notice.getNotice_code() == 1) {
                                listener.onReceive(requestId, "com.palmple.action.NOTICE", StoveGson.gson.toJson(notice));
                            } else {
                                listener.onReceive(requestId, "com.palmple.action.BAN", StoveGson.gson.toJson(notice));
                            }

                        }else if(update != null && (update.getUpdate_code() == 2 || (update.getUpdate_code() == 1) && !Stove.getUpdateCancelState())){
                            // update
                            StoveLogger.d(TAG, "UpdateMessage!!");
                            listener.onReceive(requestId, "com.palmple.action.UPDATE", StoveGson.gson.toJson(update));

                        } else {


                            // The heartbeat interval is set only once no notice or update blocks
                            // the login: half of expires_in, so 7200 gives 3600, unless the test
                            // flag is on.
                            if (!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST) {
                                HeartbeatService.HEART_BEAT_TIME = (loginResult.getExpires_in() / 2);
                            }

                            // Order matters here. A password-policy "N" wins over a first-play
                            // "Y", and only an account with neither reaches notifyLogin, which
                            // reports the login and finishes the activity.
                            if("N".equals(accInfo.getPwd_policy_yn())) { //  비밀번호 변경 대상 유저
                                listener.onReceive(requestId, "com.palmple.action.CHANGE_PASSWD", null);
                            } else if("Y".equals(accInfo.getGame_first_play_yn())) { // 필수약관에 올바르게 동의한 유저가 아닐 경우
                                listener.onReceive(requestId, "com.palmple.action.TERMS", null);
                            } else { // 정상적인 유저 접속.

                                notifyLogin(context, requestId, returnCode, returnMessage, accInfo);

                            }

                        }
                    } else if(returnCode == 11239) {

                        // Sleeping account: the member number is -1 when account_info is absent. A
                        // successful wake sends the same login again through the six-argument
                        // overload; a failed one logs out of Facebook's LoginManager.
                        long memberNo = -1;
                        AccountInfo accInfo = loginResult.getAccount_info();
                        if(accInfo != null) memberNo = accInfo.getMember_no();

                        StoveUtils.showSleepAccountAlert(StoveCoreFragment.this.getActivity(), memberNo, loginResult.getAccess_token(), false, requestId, new StoveUtils.OnSleepAccountListener() {
                            @Override
                            public void onAwake(boolean success) {
                                if(success){
                                    requestLogin(context, requestId, join_type, member_id, password, fbAccountInfoList);
                                } else{
                                    if(!FacebookSdk.isInitialized()){
                                        FacebookSdk.sdkInitialize(getContext().getApplicationContext());
                                    }

                                    LoginManager loginManager = LoginManager.getInstance();
                                    if(loginManager != null) loginManager.logOut();
                                }
                            }
                        });
                    } else if (returnCode == 10172) {
                        // Withdrawal pending: there is no fallback to Stove.getMemberNo() here, so
                        // a missing account_info gives -1.
                        long memberNo = -1;
                        AccountInfo accInfo = loginResult.getAccount_info();
                        if(accInfo != null) memberNo = accInfo.getMember_no();
                        String withdrawalDt = loginResult.getWithdrawal_dt();

                        // Only a successful cancel retries the login. A failed cancel or a user
                        // cancel leaves the screen as it is, and manual login logs out of
                        // Facebook.
                        StoveUtils.showUnregisterAccountAlert(StoveCoreFragment.this.getActivity(), memberNo, loginResult.getAccess_token(), requestId, withdrawalDt, new StoveUtils.OnUnregistAccountListener() {
                            @Override
                            public void onUnregistCancel(boolean success) {
                                if(success){
                                    requestLogin(context, requestId, join_type, member_id, password, fbAccountInfoList);
                                }
                            }

                            @Override
                            public void onUnregistCancelByUser() {

                            }

                            @Override
                            public void onUnregistManualLogin() {
                                if(!FacebookSdk.isInitialized()){
                                    FacebookSdk.sdkInitialize(getContext().getApplicationContext());
                                }

                                LoginManager loginManager = LoginManager.getInstance();
                                if(loginManager != null) loginManager.logOut();
                            }
                        });
                    } else if(loginResult.getReturn_code() == 10102){
                        //로그인 정보가 일치하지 않습니다.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        // In this overload a mismatch always shows the mismatch dialog, whatever
                        // the join type. The userInfo overload instead opens TERMS_JOIN for join
                        // types 2 and 9.
                        builder.setMessage(S.getString(getActivity(),"login_alert_error_mismatch_logininfo"));
                        builder.setCancelable(false);
                        builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    } else if(loginResult.getReturn_code() == 10122){

                        // Ban code: the notice goes to the host as a JSON string under BAN.
                        NoticeInfo notice = loginResult.getNotice_info();
                        listener.onReceive(requestId, "com.palmple.action.BAN", StoveGson.gson.toJson(notice));
                    }else {

                        // Remaining codes show the server message only; no login result is sent.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(returnMessage);
                        builder.setCancelable(false);
                        builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }

                }


            }

            @Override
            public void onLoadFail(int resultCode, String resultMessage) {

                StoveProgress.destroyProgressBar();

                // Loader failure shows resultMessage in a dialog; no login result is sent.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(resultMessage);
                builder.setCancelable(false);
                builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();

            }
        }));

    }


    /**
     * Login variant that also carries userInfo, so a mismatch for join types 2 and 9 can hand
     * everything to the TERMS_JOIN screen. It always sets the change-user flag to false, and its
     * retries call this same overload, so userInfo survives them.
     */
    protected void requestLogin(final Context context, final String requestId, final int join_type,
                                final String member_id, final String password, UserInfo userInfo, List<FbAccountInfo> fbAccountInfoList){

        Stove.setChangeUser(false);

        // The bar is created with getActivity() here, not the context argument.
        StoveProgress.createProgressBar(getActivity(), false);

        LoadManager.startLoad(new LoginLoader(context, join_type, member_id, password, fbAccountInfoList, new LoadTask.OnLoadListener<LoginResult>() {
            @Override
            public void onLoadSuccess(LoginResult loginResult) {

                StoveProgress.destroyProgressBar();

                if(loginResult != null) {
                    int returnCode = loginResult.getReturn_code();
                    String returnMessage = loginResult.getReturn_message();

                    if(returnCode == 0) {
                        // Unlike the seven-argument overload, StoveShare's refresh token is not
                        // written at this point. notifyLogin writes it only when the login
                        // completes.
                        AccountInfo accInfo = loginResult.getAccount_info();
                        Stove.setAccountInfo(accInfo);
                        Stove.setAccessToken(context, loginResult.getAccess_token());
                        Stove.setExpiresIn(loginResult.getExpires_in());
                        Stove.setExpire_time(context, Stove.getNewExpiresTime());

                        NoticeInfo notice = loginResult.getNotice_info();
                        UpdateInfo update = loginResult.getUpdate_info();

                        if(notice != null) {
                            // notice
                            StoveLogger.d(TAG, "NoticeMessage!!");
                            // Same split as the other overload: notice_code 1 gives NOTICE,
                            // anything else BAN.
                            if (notice.getNotice_code() == 1) {
                                listener.onReceive(requestId, "com.palmple.action.NOTICE", StoveGson.gson.toJson(notice));
                            } else {
                                listener.onReceive(requestId, "com.palmple.action.BAN", StoveGson.gson.toJson(notice));
                            }

                        }else if(update != null && (update.getUpdate_code() == 2 || (update.getUpdate_code() == 1) && !Stove.getUpdateCancelState())){
                            // update
                            StoveLogger.d(TAG, "UpdateMessage!!");
                            listener.onReceive(requestId, "com.palmple.action.UPDATE", StoveGson.gson.toJson(update));

                        } else {


                            // Heartbeat as elsewhere: half of expires_in unless the test flag is
                            // on.
                            if (!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST) {
                                HeartbeatService.HEART_BEAT_TIME = (loginResult.getExpires_in() / 2);
                            }

                            // Password-policy "N" is checked first, then first-play "Y"; only an
                            // account with neither reaches notifyLogin.
                            if("N".equals(accInfo.getPwd_policy_yn())) { //  비밀번호 변경 대상 유저
                                listener.onReceive(requestId, "com.palmple.action.CHANGE_PASSWD", null);
                            } else if("Y".equals(accInfo.getGame_first_play_yn())) { // 필수약관에 올바르게 동의한 유저가 아닐 경우
                                listener.onReceive(requestId, "com.palmple.action.TERMS", null);
                            } else { // 정상적인 유저 접속.

                                notifyLogin(context, requestId, returnCode, returnMessage, accInfo);

                            }
                        }
                    } else if(returnCode == 11239) {
                        // Sleeping account, with -1 as the member number when account_info is
                        // absent. The retry after a successful wake passes userInfo again.
                        long memberNo = -1;
                        AccountInfo accInfo = loginResult.getAccount_info();
                        if(accInfo != null) memberNo = accInfo.getMember_no();

                        StoveUtils.showSleepAccountAlert(StoveCoreFragment.this.getActivity(), memberNo, loginResult.getAccess_token(), false, requestId, new StoveUtils.OnSleepAccountListener() {
                            @Override
                            public void onAwake(boolean success) {
                                if(success){
                                    requestLogin(context, requestId, join_type, member_id, password, userInfo, fbAccountInfoList);
                                } else{
                                    if(!FacebookSdk.isInitialized()){
                                        FacebookSdk.sdkInitialize(getContext().getApplicationContext());
                                    }

                                    LoginManager loginManager = LoginManager.getInstance();
                                    if(loginManager != null) loginManager.logOut();
                                }
                            }
                        });
                    } else if (returnCode == 10172) {
                        // Withdrawal pending: there is no Stove.getMemberNo() fallback here
                        // either. A failed cancel or a user cancel leaves the screen as it is.
                        long memberNo = -1;
                        AccountInfo accInfo = loginResult.getAccount_info();
                        if(accInfo != null) memberNo = accInfo.getMember_no();
                        String withdrawalDt = loginResult.getWithdrawal_dt();

                        StoveUtils.showUnregisterAccountAlert(StoveCoreFragment.this.getActivity(), memberNo, loginResult.getAccess_token(), requestId, withdrawalDt, new StoveUtils.OnUnregistAccountListener() {
                            @Override
                            public void onUnregistCancel(boolean success) {
                                if(success){
                                    requestLogin(context, requestId, join_type, member_id, password, userInfo, fbAccountInfoList);
                                }
                            }

                            @Override
                            public void onUnregistCancelByUser() {

                            }

                            @Override
                            public void onUnregistManualLogin() {
                                if(!FacebookSdk.isInitialized()){
                                    FacebookSdk.sdkInitialize(getContext().getApplicationContext());
                                }

                                LoginManager loginManager = LoginManager.getInstance();
                                if(loginManager != null) loginManager.logOut();
                            }
                        });
                    } else if(returnCode == 10102){

                        // For join types 2 and 9, a mismatch opens TERMS_JOIN and passes the
                        // request id, credentials, join type, userInfo and Facebook list in a
                        // Bundle under the stove_* keys. Other types get the mismatch dialog.
                        if(join_type == 2 || join_type == 9) {
                            //로그인 정보가 일치하지 않습니다. -> 새로운 소셜 동의창 보여주기
                            Bundle extraData = new Bundle();
                            extraData.putString("stove_request_id", requestId);
                            extraData.putString("stove_member_id", member_id);
                            extraData.putString("stove_password", password);
                            extraData.putInt("stove_join_type", join_type);
                            extraData.putParcelable("stove_user_info", userInfo);
                            // putParcelableArrayList takes an ArrayList, so the cast assumes the
                            // caller passed an ArrayList or null.
                            extraData.putParcelableArrayList("stove_fb_account_info", (ArrayList) fbAccountInfoList);

                            // Exceptions thrown from the host's onReceive are caught and printed,
                            // so the loader callback itself carries on.
                            try {
                                displayPalmpleUI(requestId, "com.palmple.action.TERMS_JOIN", extraData);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else{
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(S.getString(getActivity(),"login_alert_error_mismatch_logininfo"));
                            builder.setCancelable(false);
                            builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    } else if(loginResult.getReturn_code() == 10122){

                        NoticeInfo notice = loginResult.getNotice_info();
                        // Ban code: the notice goes to the host as a JSON string under BAN.
                        listener.onReceive(requestId, "com.palmple.action.BAN", StoveGson.gson.toJson(notice));
                    }else {

                        // Remaining codes show the server message only.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(returnMessage);
                        builder.setCancelable(false);
                        builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }

                }


            }

            @Override
            public void onLoadFail(int resultCode, String resultMessage) {

                StoveProgress.destroyProgressBar();

                // Loader failure shows resultMessage; no login result is sent.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(resultMessage);
                builder.setCancelable(false);
                builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();

            }
        }));

    }

    /**
     * Logs out on the server. On return code 0 it also signs out of Google for account type 9,
     * clears local state through Stove.afterLogout, reports a LogoutModel and finishes the
     * activity. Any other code, or a null result, only shows a dialog.
     */
    protected void requestLogout(final Context context, final String requestId){
        StoveProgress.createProgressBar(context, false);

        LogoutLoader logoutLoader = new LogoutLoader(context, new LoadTask.OnLoadListener<LogoutResult>() {
            @Override
            public void onLoadSuccess(LogoutResult result) {
                StoveProgress.destroyProgressBar();

                if(result != null) {
                    int returnCode = result.getReturn_code();
                    String returnMessage = result.getReturn_message();

                    if (result.getReturn_code() == 0) {
                        // The account type is read before Stove.afterLogout runs below. The Google
                        // sign-out is asynchronous: connect() returns at once, signOut is issued
                        // from onConnected, and the client disconnects when that result arrives.
                        if(Stove.getAccountType() == 9){
                            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                    .build();
                            mGoogleApiClient = new GoogleApiClient.Builder(context)
                                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                                        @Override
                                        public void onConnected(Bundle bundle) {
                                            StoveLogger.d(TAG,"onConnected");
                                            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                                                    new ResultCallback<Status>() {
                                                        @Override
                                                        public void onResult(Status status) {
                                                            // The client disconnects whatever status the
                                                            // sign-out returns.
                                                            mGoogleApiClient.disconnect();
                                                        }
                                                    }
                                            );
                                        }

                                        @Override
                                        public void onConnectionSuspended(int i) {
                                            // A suspended connection is only logged; signOut is
                                            // not retried.
                                            StoveLogger.d(TAG,"onConnectionSuspended "+i);
                                        }
                                    }).build();
                            mGoogleApiClient.connect();
                        }

                        // Local cleanup, the notification and finish() all run immediately,
                        // without waiting for the Google sign-out to complete.
                        Stove.afterLogout(context);



                        StoveToast.showDevToast(context, "Logout", returnCode, returnMessage);
                        StoveNotifier.notifyLogout(new LogoutModel(requestId, returnCode, returnMessage));

                        // finish() is skipped when the fragment is detached or the activity is
                        // already finishing.
                        if(getActivity() != null && !getActivity().isFinishing()) {

                            getActivity().finish();
                        }

                    } else {
                        // Non-zero codes show the server message; no LogoutModel is sent and the
                        // activity stays open.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(returnMessage);
                        builder.setCancelable(false);
                        builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();

                    }
                } else {
                    // A null result is shown as "Network Error".
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Network Error");
                    builder.setCancelable(false);
                    builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }

            @Override
            public void onLoadFail(int resultCode, String resultMessage) {
                StoveProgress.destroyProgressBar();

                // Loader failure shows the loader's message.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(resultMessage);
                builder.setCancelable(false);
                builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();

            }
        });

        // The loader is built first and started last; nothing is sent before
        // LoadManager.startLoad.
        LoadManager.startLoad(logoutLoader);
    }

    /**
     * Same shape as requestLogout, but on success it revokes Google access for account type 9
     * instead of only signing out, and reports an UnregisterModel. The second argument to
     * UnregisterLoader is always 0 from here.
     */
    protected void requestUnregister(final Context context, final String requestId) {
        StoveProgress.createProgressBar(context, false);

        LoadManager.startLoad(new UnregisterLoader(context, 0, new LoadTask.OnLoadListener<UnregisterResult>(){
            @Override
            public void onLoadSuccess(UnregisterResult result) {

                StoveProgress.destroyProgressBar();


                if(result != null) {
                    int returnCode = result.getReturn_code();
                    String returnMessage = result.getReturn_message();

                    if (result.getReturn_code() == 0) {

                        if(Stove.getAccountType() == 9){
                            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                    .build();
                            mGoogleApiClient = new GoogleApiClient.Builder(context)
                                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                                        @Override
                                        public void onConnected(Bundle bundle) {
                                            StoveLogger.d(TAG,"onConnected");
                                            // revokeAccess removes the app's granted access to the
                                            // Google account, which goes further than the signOut
                                            // used in requestLogout. Disconnect follows once the
                                            // result arrives.
                                            Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                                                    new ResultCallback<Status>() {
                                                        @Override
                                                        public void onResult(Status status) {
                                                            mGoogleApiClient.disconnect();
                                                        }
                                                    }
                                            );
                                        }

                                        @Override
                                        public void onConnectionSuspended(int i) {
                                            StoveLogger.d(TAG,"onConnectionSuspended "+i);
                                        }
                                    }).build();
                            mGoogleApiClient.connect();
                        }


                        // Local state is cleared and the result reported at once, before the
                        // Google revoke finishes.
                        Stove.afterLogout(context);

                        StoveToast.showDevToast(context, "Unregister", returnCode, returnMessage);
                        StoveNotifier.notifyUnregister(new UnregisterModel(requestId, returnCode, returnMessage));

                        // As with logout, finish() is skipped when there is no activity or it is
                        // already finishing.
                        if(getActivity() != null && !getActivity().isFinishing()) {

                            getActivity().finish();
                        }

                    } else {
                        // Non-zero codes show the server message only.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(returnMessage);
                        builder.setCancelable(false);
                        builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();

                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Network Error");
                    builder.setCancelable(false);
                    builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }


            }

            @Override
            public void onLoadFail(int resultCode, String resultMessage) {
                StoveProgress.destroyProgressBar();

                // Loader failure shows resultMessage.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(resultMessage);
                builder.setCancelable(false);
                builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();

            }
        }));
    }

    /**
     * Shared by requestLogout and requestUnregister. Each success for account type 9 builds a new
     * client into it, and the connection callbacks read this field, not a local variable, when
     * they sign out, revoke and disconnect.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Starts the progress bar and the loader only. The listener passed in gets the raw BaseResult
     * and must remove the bar itself; onDestroy also removes it. The parameter named listener
     * hides the host-listener field inside this method.
     */
    protected void requestFindPassword(Context context, String email, LoadTask.OnLoadListener<BaseResult> listener) {
        StoveProgress.createProgressBar(getActivity(), false);
        LoadManager.startLoad(new FindPasswordLoader(context, email, listener));
    }

    /**
     * Final step of each login path in this class. It reports a ChangeUserModel when isChangeUser
     * is true and a LoginModel otherwise. With a null accInfo only the code and message are sent
     * and the activity stays open. With an account, the refresh token and type go to StoveShare, a
     * LoginInfo is attached, and the activity is finished.
     */
    protected void notifyLogin(Context context, boolean isChangeUser, String requestId, int returnCode, String returnMessage, AccountInfo accInfo) {

        if(accInfo == null){
            StoveToast.showDevToast(context, isChangeUser ? "Change User" : "Login", returnCode, returnMessage);
            if (isChangeUser) {
                StoveNotifier.notifyBaseModel(new ChangeUserModel(requestId, returnCode, returnMessage));
            } else {
                StoveNotifier.notifyLogin(new LoginModel(requestId, returnCode, returnMessage));
            }
        } else {
            StoveShare.setLoginRefreshToken(context, accInfo.getRefresh_token());
            StoveShare.setLoginType(context, accInfo.getAccount_type());

            LoginInfo info = new LoginInfo();
            info.setAccountType(accInfo.getAccount_type());


            // Account type 1 is added to the recent-login list, and type 0 stores its refresh
            // token through StoveFile as the guest token. Other types do neither.
            if(accInfo.getAccount_type()==1){
                StoveLoginInfoManager.addRecentLoginInfo(getActivity(),accInfo);
            } else if (accInfo.getAccount_type() == 0) {
                StoveFile.setGuestRefreshToken(accInfo.getRefresh_token());
            }

            String member_id = accInfo.getMemberId();
            // A null or empty member id is stored as "", so LoginInfo never carries null for it.
            if (TextUtils.isEmpty(member_id)) {
                info.setMemberId("");
            } else {
                info.setMemberId(accInfo.getMemberId());
            }
            info.setMemberNo(accInfo.getMember_no());
            info.setNickname(accInfo.getAccount_nickname());

            info.setProfileImgUrl(accInfo.getProfile_img_url());
            info.setGame_access_token(accInfo.getGame_access_token());

            // The developer toast is labeled "Change User" or "Login" to match the model sent
            // next.
            StoveToast.showDevToast(context, isChangeUser ? "Change User" : "Login", returnCode, returnMessage);

            if(isChangeUser) {
                StoveNotifier.notifyBaseModel(new ChangeUserModel(requestId, returnCode, returnMessage, info));
            }else{
                StoveNotifier.notifyLogin(new LoginModel(requestId, returnCode, returnMessage, info));
            }

            // The activity is finished only after the result has been sent, and only if it is
            // present and not already finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().finish();
            }
        }
    }

    /**
     * Shorthand that always reports a plain login rather than a user change.
     */
    protected void notifyLogin(Context context, String requestId, int returnCode, String returnMessage, AccountInfo accInfo) {
        notifyLogin(context, false, requestId, returnCode, returnMessage, accInfo);
    }

    /**
     * Compares the default display's pixel size. A square display counts as portrait because the
     * test is strict.
     */
    protected boolean isNowLandscape()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return metrics.widthPixels > metrics.heightPixels;
    }

    /**
     * Sizes the view as a centered square of 89% of the display's shorter side: the height in
     * landscape, otherwise the width. For a 1080x1920 portrait screen, 1080 - 118.8 = 961.2, which
     * truncates to 961 pixels on both sides. FrameLayout.LayoutParams are used, so the view's
     * parent is expected to be a FrameLayout.
     */
    protected void setHomeLayoutSize(RelativeLayout view){

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width= 0;
        int height= 0;

        if(isNowLandscape())
        {
            width = (int)(metrics.heightPixels - (metrics.heightPixels * 0.11));
            height = (int)(metrics.heightPixels - (metrics.heightPixels * 0.11));
        }else{
            width = (int)(metrics.widthPixels - (metrics.widthPixels * 0.11));
            height = (int)(metrics.widthPixels - (metrics.widthPixels * 0.11));

        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
        view.setLayoutParams(lp);
    }

    /**
     * Pops every back stack entry, then puts the first fragment the support FragmentManager lists
     * back into the "palmple_container" id. popBackStack queues each pop rather than running it,
     * so the count is read once and the loop calls it that many times. Nothing happens when the
     * back stack is empty.
     */
    protected void goToFirstMenu(){
        int count = getActivity().getSupportFragmentManager().getBackStackEntryCount();
        if(count > 0){

            for (int i = 0; i < count; i++) {
                getActivity().getSupportFragmentManager().popBackStack();
            }

            List<Fragment> fragmentList = getActivity().getSupportFragmentManager().getFragments();
            getActivity().getSupportFragmentManager().beginTransaction().replace(S.getIdsId(getActivity(), "palmple_container"), fragmentList.get(0)).commit();
        }

    }

    /**
     * Same pops as goToFirstMenu without putting a fragment back; an empty back stack is left as
     * it is.
     */
    protected void removeBeforeFragments(){
        int count = getActivity().getSupportFragmentManager().getBackStackEntryCount();
        if(count > 0){

            for (int i = 0; i < count; i++) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks the activity for null first, so it can be called after detach without throwing.
     */
    protected void finish(){
        if(getActivity() != null){
            getActivity().finish();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Tear-down order: the presenter is destroyed first, then LoadManager.cancel() and the
     * progress bar removal run, all before super.onDestroy().
     */
    @Override
    public void onDestroy() {

        mPresenter.destroy();

        LoadManager.cancel();
        StoveProgress.destroyProgressBar();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
