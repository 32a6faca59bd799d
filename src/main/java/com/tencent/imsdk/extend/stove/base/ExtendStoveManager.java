/*
 * Connects a host activity to the StoveSdk singleton: requests are packed as JSON and sent with
 * numbered invoke calls, and results come back as raw strings through a StoveSdk observer.
 * initialize must come first, because the request methods log, report an error and return while
 * mActivity is null. initStoveCallback attaches the StoveSdk observer, registers this object for
 * each handled api id through the inherited registerObserver, and then invokes api 0.
 * onStoveCallbackResult converts each result with ConvertFactory, or parses it directly for login,
 * and calls the matching IMStoveListener method. Argument and JSON failures go to
 * processErrorAndInnerReport, which sends an INVALID_ARGUMENT result for known ids and records a
 * stat event.
 */
package com.tencent.imsdk.extend.stove.base;

import android.app.Activity;
import android.text.TextUtils;

import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.extend.stove.api.IMStoveListener;
import com.tencent.imsdk.extend.stove.bean.IMStoveGetConfigRet;
import com.tencent.imsdk.extend.stove.bean.IMStoveGetPushInfoRet;
import com.tencent.imsdk.extend.stove.bean.IMStoveLaunchActionRet;
import com.tencent.imsdk.extend.stove.bean.IMStoveLaunchUIRet;
import com.tencent.imsdk.extend.stove.bean.IMStovePreCheckWithNameRet;
import com.tencent.imsdk.extend.stove.bean.IMStovePreHasGrantedRet;
import com.tencent.imsdk.extend.stove.bean.IMStovePrepareLoginRet;
import com.tencent.imsdk.extend.stove.bean.StoveLaunchUIReq;
import com.tencent.imsdk.extend.stove.bean.StoveLoginRet;
import com.tencent.imsdk.extend.stove.bean.StovePreGrantedReq;
import com.tencent.imsdk.extend.stove.cnv.ConvertFactory;
import com.tencent.imsdk.extend.stove.interfaces.IStoveCallbackObserver;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.imsdk.stat.innerapi.IMInnerStat;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.tencent.imsdk.tool.etc.T;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays two roles. As a StoveSubject it provides the registerObserver and notifyObservers used
 * below. As an IStoveCallbackObserver it is itself the observer registered for every id in
 * addStoveObserver.
 */
public class ExtendStoveManager extends StoveSubject implements
        IStoveCallbackObserver {

    /**
     * Set only by initialize and passed to every StoveSdk invoke and runOnUiThread call. While it
     * is null, the lifecycle methods do nothing, and the request methods report an error instead
     * of invoking.
     */
    private Activity mActivity;

    /**
     * Volatile so that the instance built inside the synchronized block in getInstance is fully
     * visible to threads that read it without taking the lock.
     */
    private static volatile ExtendStoveManager mInstance = null;
    private static final int PERMISSION_REQUEST_ID = 0;

    /**
     * Receives every dispatched result and every INVALID_ARGUMENT error. While it is null,
     * onStoveCallbackResult dispatches nothing and processErrorAndInnerReport only records the
     * stat event.
     */
    public IMStoveListener mListener;

    /**
     * Holds the parsed api 1 result. prepareLogin resets it to null before each login request. If
     * the StoveLoginRet constructor throws, it stays unassigned.
     */
    public StoveLoginRet mStoveLoginResult;

    private static final String LAUNCHUI_COMMUNITY_KEY = "key";
    private static final String LAUNCHUI_COMMUNITY_BOARD_KEY = "board_key";
    private static final String LAUNCHUI_COMMUNITY_WRITE = "write";
    private static final String LAUNCHUI_COMMUNITY_READ = "read";

    /**
     * Starts empty and is replaced only by a non-empty value passed to setWorldID.
     */
    public String mWorldID = "";

    public IMLoginResult result;

    /**
     * Lazy double-checked singleton. The outer null check avoids locking after creation, and the
     * inner check stops two threads that both saw null from creating two instances.
     */
    public static ExtendStoveManager getInstance() {
        if (mInstance == null) {
            synchronized (ExtendStoveManager.class) {
                if (mInstance == null) {
                    mInstance = new ExtendStoveManager();
                }

            }
        }
        return mInstance;
    }

    // 退出弹窗的返回码：-1 取消，0 退出游戏
    private int STOVE_EXITPOPUP_CANCEL = -1;

    /**
     * Compared with thirdRetCode of a uiNum 7 launch result in onStoveCallbackResult. A match adds
     * a type-7 launch action after the launch UI callback.
     */
    private int STOVE_EXITPOPUP_EXIT_GAME = 0;

    /**
     * 初始化
     *
     * @param activity
     */
    public void initialize(Activity activity) {
        // Stored even when null. A null activity skips all Stove and stat setup, so later requests
        // fail their null checks.
        mActivity = activity;

        if (null != mActivity) {
            StoveSdk.getInstance().onCreate(activity);

            // Stove onCreate runs first. After it, initStoveCallback attaches the Stove observer,
            // registers the per-id observers and invokes api 0.
            initStoveCallback();

            /* 初始化内部统计 */
            if (mInnerStat == null) {
                // Built only on the first initialize call that has an activity. Later calls reuse
                // it and send no second initialize event, though they still call onCreate and
                // initStoveCallback again.
                mInnerStat = new IMInnerStat(mActivity, getStatVersion());
                mInnerStat.reportEvent(getStatID(), true, "initialize",
                        "create", "success", getStatOpenId(),
                        IMInnerStat.convertProperties(mActivity));
            }
        }
    }

    /**
     * Like onResume and onPause, this forwards a lifecycle event only after initialize has set an
     * activity. Before that it does nothing and reports nothing.
     */
    public void onDestroy() {
        if (null != mActivity) {
            // app destroy
            StoveSdk.getInstance().invoke(mActivity, 9993);
        }
    }

    public void onResume() {
        if (null != mActivity) {
            // app resume
            StoveSdk.getInstance().invoke(mActivity, 9992);
        }
    }

    public void onPause() {
        if (null != mActivity) {
            // app pause
            StoveSdk.getInstance().invoke(mActivity, 9991);
        }
    }

    public void onStop() {
        if (null != mActivity) {
        }
    }

    public void onStart() {
        if (null != mActivity) {
        }
    }

    /**
     * 设置Stove监听器
     *
     * @param listener
     */
    public void setStoveListener(IMStoveListener listener) {
        // May be called before or after initialize. Results that arrive while no listener is set
        // are dropped with an error stat and are not queued.
        mListener = listener;
    }

    //处理在observe中获取的回调结果，统一由imstovelistener回调
    @Override
    public void onStoveCallbackResult(int api_id, String result) {

        IMLogger.d("stovecallback result by observer api_id = " + api_id + " result = " + result);

        // With no listener or an empty result nothing is dispatched. The error path passes api_id
        // as apiId, so only ids 0, 1, 4, 6, 8, 9, 12 and 13 get an INVALID_ARGUMENT callback.
        if (null != mListener && !TextUtils.isEmpty(result)) {
            reportEvent("onStoveCallbackResult",
                    "stove callback start", "success",
                    IMInnerStat.convertProperties(result));
            // Api 0 and api 6 share the config converter. Api 0 goes to onInitCallback, while api
            // 6 goes to onConfigCallback further down.
            if (api_id == 0) { // initialize

                mListener.onInitCallback((IMStoveGetConfigRet) ConvertFactory.optConfig().convert(result));
            } else if (api_id == 4) { // launch UI

                final IMStoveLaunchUIRet launchUIRet = (IMStoveLaunchUIRet) ConvertFactory.optLaunch().convert(result);

                mListener.onLaunchUICallback(launchUIRet);
                // 退出弹窗中选择了退出游戏时，额外通知一次退出动作
                if (launchUIRet.uiNum == 7
                        && launchUIRet.imsdkRetCode == IMRetCode.SUCCESS
                        && launchUIRet.thirdRetCode == STOVE_EXITPOPUP_EXIT_GAME) {

                    // Example: a uiNum 7 result with imsdkRetCode SUCCESS and thirdRetCode 0 first
                    // reaches onLaunchUICallback and then this synthesized type-7 action. With
                    // thirdRetCode -1, the cancel code, only the launch UI callback is made.
                    IMStoveLaunchActionRet ret = new IMStoveLaunchActionRet();
                    ret.type = 7;
                    ret.retCode = IMRetCode.SUCCESS;
                    ret.imsdkRetCode = IMRetCode.SUCCESS;

                    mListener.onLaunchActionCallback(ret);

                }
            } else if (api_id == 8) { // get push info

                mListener.onGetPushInfoCallback((IMStoveGetPushInfoRet) ConvertFactory.optGetPushInfo().convert(result));
            } else if (api_id == 9) { // set push info

                mListener.onSetPushInfoCallback(ConvertFactory.optBase().convert(result));
            } else if (api_id == 6) { // get config

                mListener.onConfigCallback((IMStoveGetConfigRet) ConvertFactory.optConfig().convert(result));
            } else if (api_id == 1) { // prepare login

                // Login results are parsed into StoveLoginRet here instead of through
                // ConvertFactory. Each of the three outcomes below ends with one
                // onPrepareLoginCallback and one stat event.
                IMStovePrepareLoginRet prepareLoginRet = new IMStovePrepareLoginRet();

                try {
                    // Saved in the public field that prepareLogin cleared, so the raw login info
                    // stays readable after the callback.
                    mStoveLoginResult = new StoveLoginRet(result);

                    int returnCode = mStoveLoginResult.returnCode;

                    // Success needs both STOVE_SUCCESS and a non-null loginInfo. A success code
                    // without loginInfo takes the error branch, which then reports the success
                    // code as thirdRetCode.
                    if (returnCode == IMRetCode.STOVE_SUCCESS && mStoveLoginResult != null && mStoveLoginResult.loginInfo != null) {
                        prepareLoginRet.retCode = IMRetCode.SUCCESS;
                        prepareLoginRet.imsdkRetCode = IMRetCode.SUCCESS;

                        prepareLoginRet.memberNo = mStoveLoginResult.loginInfo.memberNo;

                        mListener.onPrepareLoginCallback(prepareLoginRet);
                        reportEvent("onStoveCallbackResult",
                                "stove login success", "success",
                                IMInnerStat.convertProperties(prepareLoginRet));
                    } else {
                        // 登录错误时，把第三方的错误码，错误信息一同返回
                        String retMsg = IMRetCode.getErrorString(returnCode);
                        IMLogger.e("stove login get errorcode:" + returnCode
                                + " retMsg:" + retMsg);

                        prepareLoginRet.retCode = IMRetCode.RETURN_THIRD;
                        prepareLoginRet.imsdkRetCode = IMRetCode.RETURN_THIRD;
                        prepareLoginRet.thirdRetCode = returnCode;
                        prepareLoginRet.thirdRetMsg = retMsg;


                        mListener.onPrepareLoginCallback(prepareLoginRet);
                        reportEvent("onStoveCallbackResult",
                                "stove login error", "error",
                                IMInnerStat.convertProperties(prepareLoginRet));
                    }
                } catch (Exception e) {
                    IMLogger.e(e.getMessage());

                    // A result that cannot be parsed is reported like a Stove-side failure. It
                    // carries RETURN_THIRD codes, SYSTEM_ERROR as the third code, and the
                    // exception message as its text.
                    prepareLoginRet.retCode = IMRetCode.RETURN_THIRD;
                    prepareLoginRet.imsdkRetCode = IMRetCode.RETURN_THIRD;
                    prepareLoginRet.thirdRetCode = IMRetCode.SYSTEM_ERROR;
                    prepareLoginRet.thirdRetMsg = e.getMessage();

                    mListener.onPrepareLoginCallback(prepareLoginRet);

                    reportEvent("onStoveCallbackResult", "stove login",
                            "error", IMInnerStat.convertProperties(prepareLoginRet));
                }

            } else if (api_id == 3) {

                // The result body is not read for api 3 or api 17. The arrival of a non-empty
                // result alone produces a successful launch action of that type.
                IMStoveLaunchActionRet ret = new IMStoveLaunchActionRet();
                ret.type = 3;
                ret.retCode = IMRetCode.SUCCESS;
                ret.imsdkRetCode = IMRetCode.SUCCESS;

                mListener.onLaunchActionCallback(ret);
            } else if (api_id == 17) {

                IMStoveLaunchActionRet ret = new IMStoveLaunchActionRet();
                ret.type = 17;
                ret.retCode = IMRetCode.SUCCESS;
                ret.imsdkRetCode = IMRetCode.SUCCESS;

                mListener.onLaunchActionCallback(ret);
            } else if (api_id == 12) { // permission has granted

                mListener.onPermissionHasGranted((IMStovePreHasGrantedRet) ConvertFactory.optPreHasGranted().convert(result));
            } else if (api_id == 13) { // permission check with name

                mListener.onPermissionCheckWithName((IMStovePreCheckWithNameRet) ConvertFactory.optPreCheckWithName().convert(result));
            } else if (api_id == 28) {
                // Uses the same converter and listener method as api 4, but without the exit-popup
                // follow-up.
                mListener.onLaunchUICallback((IMStoveLaunchUIRet) ConvertFactory.optLaunch().convert(result));
            } else if (api_id == 20) {

                // Api 20 results are converted to a plain base result and passed on unchanged.
                mListener.onIMResultCallback(ConvertFactory.optBase().convert(result));
            } else if (api_id == IMRetCode.RETURN_THIRD) {

                // Unlike the api 4 branch, this one checks the converted result for null and only
                // logs when nothing was produced.
                IMStoveLaunchUIRet launchUIRet = (IMStoveLaunchUIRet) ConvertFactory.optLaunch().convert(result);
                if (launchUIRet != null) {
                    mListener.onLaunchUICallback(launchUIRet);
                } else {
                    IMLogger.d(" 9999 Callback result is null , plz check!");
                }
            }
        } else {
            IMLogger.e("IMStoveListener or content cannot be null");

            processErrorAndInnerReport("onStoveCallbackResult",
                    "IMStoveListener or content cannot be null", api_id);
        }
    }

    /**
     * These ids must stay in step with the branches in onStoveCallbackResult. It runs before api 0
     * is invoked in initStoveCallback, so a result that Stove sends at once finds its observer.
     */
    private void addStoveObserver() {
        registerObserver(0, this);
        registerObserver(4, this);
        registerObserver(8, this);
        registerObserver(9, this);
        registerObserver(6, this);
        registerObserver(1, this);
        registerObserver(3, this);
        registerObserver(17, this);
        registerObserver(4, this);
        registerObserver(20, this);

        registerObserver(12, this);
        registerObserver(13, this);
        registerObserver(28, this);
        registerObserver(IMRetCode.RETURN_THIRD, this);
    }

    // ////Start to Check STOVE-Related Function ////

    /**
     * 打开Stove UI
     *
     * @param info
     */
    public void launchUI(final StoveLaunchUIReq info) {
        // A null request or missing activity is reported under api id 4. The listener therefore
        // gets a type-7 INVALID_ARGUMENT launch action, not a launch UI result.
        if (info == null || null == mActivity) {
            IMLogger.w("StoveLaunchUIInfo or Context is null");

            processErrorAndInnerReport("launchUI",
                    "StoveLaunchUIInfo or Context is null",
                    4);

            return;
        }

        // The payload is built and sent on the UI thread. Errors inside the runnable are reported
        // from that thread, possibly after launchUI has returned.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                JSONObject jsO = new JSONObject();
                try {
                    jsO.put("ui_num", info.uiType);
                    if (!TextUtils.isEmpty(info.extraJson)) {
                        // A non-empty extraJson replaces the whole payload with the parsed
                        // extraJson plus ui_num. Example: extraJson {"key":"x"} with uiType 5
                        // becomes {"key":"x","ui_num":5}. A null result means extraJson did not
                        // parse.
                        jsO = parseCommunityJStr(info);
                        if (null == jsO) {
                            processErrorAndInnerReport("launchUI", "json parse error", 4);
                            return;
                        }
                    }
                    // A noticeParam of zero or below is left out of the payload.
                    if (info.noticeParam > 0) {
                        jsO.put("popupnotice_param", info.noticeParam);
                    }

                    // The outcome arrives later through the api 4 branch of onStoveCallbackResult.
                    StoveSdk.getInstance().invoke(mActivity, 4,
                            jsO);
                } catch (JSONException e) {
                    IMLogger.d(e.getMessage());

                    processErrorAndInnerReport("launchUI", "json parse error",
                            4);
                }
            }
        });
    }

    /**
     * Uses the same api 4 as launchUI with the fixed ui_num 204. Because any Exception is caught,
     * malformed extraJson or mediaJson ends as a type-7 INVALID_ARGUMENT launch action.
     */
    public void shareToCommunity(final StoveLaunchUIReq info) {
        IMLogger.d(" shareToCommunity start!");
        if (info == null || null == mActivity) {
            IMLogger.w("shareToCommunity info or Context is null");

            processErrorAndInnerReport("shareToCommunity",
                    "shareToCommunity info or Context is null",
                    4);

            return;
        }

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                JSONObject jsO = new JSONObject();
                try {
                    jsO.put("ui_num", 204);

                    if (!T.ckIsEmpty(info.extraJson)) {
                        JSONObject extraJson = new JSONObject(info.extraJson);
                        // The extraJson object is nested under extension instead of being merged
                        // into the top level as in launchUI.
                        jsO.put("extension", extraJson);
                    }
                    if (!T.ckIsEmpty(info.mediaJson)) {
                        JSONObject mediaJson = new JSONObject(info.mediaJson);
                        JSONArray mediaArray = new JSONArray();
                        // The single media object is wrapped in a one-element array. Example:
                        // mediaJson {"url":"a"} becomes "media":[{"url":"a"}].
                        mediaArray.put(mediaJson);
                        jsO.put("media", mediaArray);
                    }

                    IMLogger.d(" shareToCommunity content =  " + jsO.toString() + " mactivity = " + String.valueOf(mActivity));
                    StoveSdk.getInstance().invoke(mActivity, 4,
                            jsO);
                } catch (Exception e) {
                    IMLogger.d(e.getMessage());

                    processErrorAndInnerReport("shareToCommunity", "json parse error",
                            4);
                }
            }
        });
        // When called off the UI thread, this can be logged before the queued runnable has run.
        IMLogger.d(" shareToCommunity over!");
    }

    /**
     * 推送功能开关接口
     */
    public void setPushInfo(boolean isActive) {
        // Unlike launchUI, invoke runs on the calling thread here. The outcome comes back through
        // the api 9 branch as onSetPushInfoCallback.
        if (null == mActivity) {
            IMLogger.w("Context is null");

            processErrorAndInnerReport("setPushInfo", "Context is null",
                    9);

            return;
        }

        JSONObject jsO = new JSONObject();
        try {
            jsO.put("is_active", isActive);

            StoveSdk.getInstance().invoke(mActivity, 9,
                    jsO);
        } catch (JSONException e) {
            IMLogger.e(e.getMessage());

            processErrorAndInnerReport("setPushInfo", "json parse error",
                    9);
        }
    }

    /**
     * @Description 获取push开关状态
     */
    public void getPushInfo() {
        if (null == mActivity) {
            IMLogger.w("Context is null");

            processErrorAndInnerReport("getPushInfo", "Context is null",
                    8);

            return;
        }
        // Sends no payload. The switch state comes back through the api 8 branch as
        // onGetPushInfoCallback.
        StoveSdk.getInstance().invoke(mActivity, 8);
    }

    /**
     * @Description get stove config
     */
    public void getConfig() {
        if (null == mActivity) {
            IMLogger.w("Context is null");

            processErrorAndInnerReport("getConfig", "Context is null",
                    6);

            return;
        }

        // The config comes back through the api 6 branch as onConfigCallback, separate from the
        // api 0 init result.
        StoveSdk.getInstance().invoke(mActivity, 6);
    }

    /**
     * 注册stove回调观察者并调用stove初始化接口，stove的回调经由观察者分发给IMStoveListener
     */
    public void initStoveCallback() {
        // Raw StoveSdk result strings arrive in this observer and are passed to notifyObservers,
        // which hands them to the per-id observers registered by addStoveObserver. A new observer
        // is added on every call.
        StoveSdk.getInstance().addStoveObserver(
                new StoveNotifier.StoveObserver() {
                    @Override
                    public void onReceive(String result) {
                        IMLogger.d(" stovecallback result by stove = " + result);


                        // Runs on each result but acts only on the first, sending one extra resume
                        // invoke before that result is dispatched.
                        StoveInvokeFactory.fixStoveInitBug(mActivity);

                        notifyObservers(result);
                    }
                });

        // If the start option cannot be built, the method returns before registering per-id
        // observers or invoking api 0. The listener then gets an INVALID_ARGUMENT init result.
        JSONObject option = new JSONObject();
        try {
            option.put("start_type", "normal");
        } catch (JSONException e) {
            IMLogger.e(e.getMessage());

            processErrorAndInnerReport("initStoveCallback",
                    "json parse error", 0);

            return;
        }

        addStoveObserver();

        IMLogger.d("STOVE_API_INITIALIZE start");
        StoveSdk.getInstance().invoke(mActivity, 0, option);
        IMLogger.d("STOVE_API_INITIALIZE end");
    }

    /**
     * 将内容解析成Json对象取想要的字段值
     */
    public String parseJson(String jsonStr, String objectName) {
        // Returns an empty string for empty arguments, unparsable JSON or a missing key, since
        // getString throws on the last two. org.json getString also turns non-string values into
        // text, e.g. {"n":5} with "n" gives "5".
        String retResult = "";
        if (TextUtils.isEmpty(jsonStr) || TextUtils.isEmpty(objectName)) {
            return retResult;
        }
        try {
            JSONObject object = new JSONObject(jsonStr);
            if (object != null) {
                retResult = object.getString(objectName);
            }
        } catch (JSONException e) {
            IMLogger.w(e.getMessage());
        }

        return retResult;
    }

    /**
     * parse character
     */
    public String parseCharacter(String retJsonExtra) {
        // Gives the sChannelId value, or an empty string when the input is empty, the key is
        // missing, the JSON is invalid or the value itself is empty.
        String retResult = "";
        if (!TextUtils.isEmpty(retJsonExtra)) {
            try {
                JSONObject json = new JSONObject(retJsonExtra);
                String sChannelId = json.getString("sChannelId");
                if (!TextUtils.isEmpty(sChannelId)) {
                    retResult = sChannelId;
                }
            } catch (Exception e) {
                IMLogger.e(e.getMessage());
            }
        }

        return retResult;
    }

    /**
     * parse permission check extra json
     *
     * @return
     */
    public JSONObject parsePreCheckNameJStr(StovePreGrantedReq info) {
        // Returns extraJson parsed as it is, without adding ui_num as parseCommunityJStr does.
        // Returns null for a null request or JSON that does not parse.
        IMLogger.d("parsePreCheckNameJStr info = " + info);
        JSONObject jsonObject = null;
        try {
            if (info != null) {
                IMLogger.d("StoveLaunchUIReq info:" + info.toJSONString());
                jsonObject = new JSONObject(info.extraJson);
            }

        } catch (JSONException e) {
            IMLogger.e(e.getMessage());
        }
        return jsonObject;
    }

    /**
     * parse community extra json
     *
     * @return
     */
    public JSONObject parseCommunityJStr(StoveLaunchUIReq info) {
        // Returns the parsed extraJson with ui_num set to uiType, overwriting any ui_num it
        // already had. Returns null for a null request or invalid JSON.
        JSONObject jsonObject = null;
        try {
            if (info != null) {

                jsonObject = new JSONObject(info.extraJson);
                jsonObject.put("ui_num", info.uiType);
            }

        } catch (JSONException e) {
            IMLogger.e(e.getMessage());
        }
        return jsonObject;
    }

    /*
     * @Description 拉起Stove登录
     */
    public void prepareLogin() {
        if (null == mActivity) {
            IMLogger.w("Context is null");

            processErrorAndInnerReport("prepareLogin", "Context is null", 1);

            return;
        }

        // Cleared before the request, so the field holds nothing from an earlier login until the
        // api 1 callback stores the new result.
        mStoveLoginResult = null;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StoveSdk.getInstance().invoke(mActivity,
                        1);
            }
        });
    }

    // ///End to Check STOVE-Related Function ////

    public void setWorldID(String worldID) {
        // An empty or null worldID is only logged, and the previous value stays in place.
        if (!TextUtils.isEmpty(worldID)) {
            mWorldID = worldID;
        } else {
            IMLogger.e("check worldid error,WorldID can not empty");
        }
    }

    public void permissionHasGranted(String perName) {
        IMLogger.d("permissionHasGranted perName = " + perName);
        // A null perName gets the same Context is null message. Both cases reach
        // onPermissionHasGranted with INVALID_ARGUMENT.
        if (null == mActivity || null == perName) {
            IMLogger.w("permissionHasGranted Context is null or perName is null");

            processErrorAndInnerReport("permissionHasGranted", "Context is null",
                    12);

            return;
        }

        // Built on the calling thread before switching to the UI thread, so a failure to build it
        // is reported synchronously.
        JSONObject param = new JSONObject();
        try {
            param.put("permission", perName);
        } catch (Exception ex) {
            IMLogger.e(ex.getMessage());
            processErrorAndInnerReport("permissionHasGranted", "json parse error",
                    12);
            return;
        }

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                StoveSdk.getInstance().invoke(mActivity, 12, param);
            }
        });
    }

    public void permissionCheckWithName(final StovePreGrantedReq req) {
        IMLogger.d("permissionCheckWithName perName = " + req);
        // A null request reaches onPermissionCheckWithName with INVALID_ARGUMENT.
        if (null == mActivity || null == req) {
            IMLogger.w("permissionCheckWithName Context is null or perName is null");

            processErrorAndInnerReport("permissionCheckWithName", "Context is null",
                    13);

            return;
        }

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                JSONObject jsO = new JSONObject();
                try {

                    // With an empty extraJson, an empty JSON object is sent as api 13. If
                    // extraJson does not parse, the helper returns null, so nothing is sent and
                    // only a debug line is logged.
                    if (!TextUtils.isEmpty(req.extraJson)) {

                        jsO = parsePreCheckNameJStr(req);
                    }

                    if (null != jsO) {
                        StoveSdk.getInstance().invoke(mActivity, 13, jsO);
                    } else {
                        IMLogger.d(" STOVE_API_PERMISSION_CHECK_WITH_NAME json is null !");
                    }

                } catch (Exception e) {
                    IMLogger.d(e.getMessage());

                    // Failures here are reported under launchUI as apiId 4, so the listener
                    // gets a type-7 launch action and not a permission callback.
                    processErrorAndInnerReport("launchUI", "json parse error", 4);
                }
            }
        });
    }


    /**
     * report to stat and cs
     *
     * @param function
     */
    private void processErrorAndInnerReport(String function, String errorMsg, int apiId) {
        // Maps apiId to that api's listener method and sends a fresh result with INVALID_ARGUMENT
        // in both code fields. Ids without a case, such as 3, 17, 20 and 28, only get the stat
        // event. Exceptions thrown by listener code are caught and logged here.
        try {

            if (null != mListener) {
                switch (apiId) {
                    case 1:
                        IMStovePrepareLoginRet loginRet = new IMStovePrepareLoginRet();
                        loginRet.retCode = IMRetCode.INVALID_ARGUMENT;
                        loginRet.imsdkRetCode = IMRetCode.INVALID_ARGUMENT;

                        mListener.onPrepareLoginCallback(loginRet);
                        break;
                    case 0:
                        IMStoveGetConfigRet initRet = new IMStoveGetConfigRet();
                        initRet.retCode = IMRetCode.INVALID_ARGUMENT;
                        initRet.imsdkRetCode = IMRetCode.INVALID_ARGUMENT;

                        mListener.onInitCallback(initRet);
                        break;
                    // Api 4 failures come back as a type-7 launch action, the same type used for
                    // the exit-game notice, not as an onLaunchUICallback.
                    case 4:
                        IMStoveLaunchActionRet ret = new IMStoveLaunchActionRet();
                        ret.type = 7;
                        ret.retCode = IMRetCode.INVALID_ARGUMENT;
                        ret.imsdkRetCode = IMRetCode.INVALID_ARGUMENT;

                        mListener.onLaunchActionCallback(ret);
                        break;
                    case 8:
                        IMStoveGetPushInfoRet pushRet = new IMStoveGetPushInfoRet();
                        pushRet.retCode = IMRetCode.INVALID_ARGUMENT;
                        pushRet.imsdkRetCode = IMRetCode.INVALID_ARGUMENT;

                        mListener.onGetPushInfoCallback(pushRet);
                        break;
                    case 9:
                        IMResult imResult = new IMResult();
                        imResult.retCode = IMRetCode.INVALID_ARGUMENT;
                        imResult.imsdkRetCode = IMRetCode.INVALID_ARGUMENT;

                        mListener.onSetPushInfoCallback(imResult);
                        break;
                    case 12:
                        IMStovePreHasGrantedRet imStovePreHasGrantedRet = new IMStovePreHasGrantedRet();
                        imStovePreHasGrantedRet.retCode = IMRetCode.INVALID_ARGUMENT;
                        imStovePreHasGrantedRet.imsdkRetCode = IMRetCode.INVALID_ARGUMENT;

                        mListener.onPermissionHasGranted(imStovePreHasGrantedRet);
                        break;
                    case 13:
                        IMStovePreCheckWithNameRet imStovePreCheckWithNameRet = new IMStovePreCheckWithNameRet();
                        imStovePreCheckWithNameRet.retCode = IMRetCode.INVALID_ARGUMENT;
                        imStovePreCheckWithNameRet.imsdkRetCode = IMRetCode.INVALID_ARGUMENT;

                        mListener.onPermissionCheckWithName(imStovePreCheckWithNameRet);
                        break;
                    case 6:
                        IMStoveGetConfigRet configRet = new IMStoveGetConfigRet();
                        configRet.retCode = IMRetCode.INVALID_ARGUMENT;
                        configRet.imsdkRetCode = IMRetCode.INVALID_ARGUMENT;

                        mListener.onConfigCallback(configRet);
                        break;
                    default:
                        break;
                }
            }

            // Recorded whether or not a listener is set, with errorMsg converted to properties.
            reportEvent(function, "invalid argument", "error",
                    IMInnerStat.convertProperties(errorMsg));
        } catch (Exception e) {
            IMLogger.e(e.getMessage());
        }
    }

    /**
     * Gives the openId of the current IMLogin result, or null before any login result exists.
     */
    private String getStatOpenId() {
        return IMLogin.getLoginResult() != null ? IMLogin.getLoginResult().openId
                : null;
    }

    private String getChannel() {
        return "stove";
    }

    private String getStatVersion() {
        return "1.12.10";
    }

    /**
     * With the fixed channel this yields "extend_stove".
     */
    private String getStatID() {
        return "extend_" + getChannel().toLowerCase();
    }

    // 内部统计器
    protected IMInnerStat mInnerStat;

    /**
     * Events sent before initialize has created mInnerStat are dropped without notice.
     */
    protected void reportEvent(String function, String stage, String result,
                               Properties properties) {
        if (mInnerStat != null) {
            mInnerStat.reportEvent(getStatID(), false, function, stage, result,
                    getStatOpenId(), properties);
        }
    }

    /**
     * Same as the overload above, but passes the encrypt flag through to the stat call.
     */
    protected void reportEvent(String function, String stage, String result,
                               Properties properties, boolean encrypt) {
        if (mInnerStat != null) {
            mInnerStat.reportEvent(getStatID(), false, function, stage, result,
                    getStatOpenId(), properties, encrypt);
        }
    }
}
