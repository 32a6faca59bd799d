/*
 * Delivers SDK results to the game as JSON strings through one registered StoveObserver held by a
 * lazily created singleton. Each notify method either serializes a result model with StoveGson or
 * passes prepared string or JSONObject text through, then calls the observer's onReceive. Most
 * model overloads also log the model's toString. addStoveObserver must run before any notify
 * method, because all of them except notifyReceivePush and notifyScheme call the observer without
 * a null check. The login overload that takes a Context first saves tokens and login history from
 * Stove's account info, then reports success or failure through the model-based notifyLogin.
 */
package com.fenvozo.stovesdkcore.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.data.StoveLoginInfoManager;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.CancelSubscribeModel;
import com.fenvozo.stovesdkcore.models.ConfigInfoModel;
import com.fenvozo.stovesdkcore.models.ContextModel;
import com.fenvozo.stovesdkcore.models.GameAccessTokenModel;
import com.fenvozo.stovesdkcore.models.GetMarketGameListResult;
import com.fenvozo.stovesdkcore.models.GetPushModel;
import com.fenvozo.stovesdkcore.models.GetSubscribeModel;
import com.fenvozo.stovesdkcore.models.InitializeModel;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.LoginInfo;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.LogoutModel;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.PurchaseWebShopResult;
import com.fenvozo.stovesdkcore.models.ReceivePushModel;
import com.fenvozo.stovesdkcore.models.RegisterModel;
import com.fenvozo.stovesdkcore.models.SetPushModel;
import com.fenvozo.stovesdkcore.models.UnregisterModel;
import com.fenvozo.stovesdkcore.models.ValidCharacterModel;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 콜백을 뿌려주는 리시버(게임에 제공하는 Api)
 */
public class StoveNotifier
{
    private final static String TAG = "StoveNotifier";
    
    /**
     * Created on the first getInstance call and never reset in this class, so the registered
     * observer stays in place for the life of the process.
     */
    private static StoveNotifier instance = null;
    
    /**
     * The single receiver for every callback. addStoveObserver replaces it rather than adding
     * another, so registering a second observer drops the first.
     */
    private StoveObserver observer;

    private StoveNotifier()
    {

    }
    
    /**
     * Every static notify method goes through here, and each call writes an info log line, so one
     * notify that calls getInstance twice produces two log entries.
     */
    private static StoveNotifier getInstance()
    {
        StoveLogger.i(TAG, "getInstance()");
        if (instance == null)
        {
            synchronized(StoveNotifier.class)
            {
                instance = new StoveNotifier();
            }
        }
        return instance;
    }

    /**
     * Observer 추가
     */
    public static void addStoveObserver(StoveObserver obs)
    {
        // Overwrites any earlier observer. Passing null makes every notify method that skips the
        // null check throw NullPointerException.
        getInstance().observer = obs;
    }
    
    /**
     * 개별 액티비티를 실행하지 않는 API의 콜백 수신부분
     */
    public static void notifyBaseModel(BaseResult baseResult)
    {
        // Requires a registered observer. The game parses the JSON form of the model, while the
        // log records only the model's toString.
        getInstance().observer.onReceive(StoveGson.gson.toJson(baseResult));
        getInstance().showNotfiyLog(baseResult);
    }

    public static void notifyReceivePush(ReceivePushModel receivePushModel)
    {
        // A push that arrives before an observer is registered is dropped silently rather than
        // throwing, and nothing is logged in that case.
        if( getInstance().observer != null ) {
            getInstance().observer.onReceive(StoveGson.gson.toJson(receivePushModel));
            getInstance().showNotfiyLog(receivePushModel);
        }
    }

    public static void notifyInitialize(InitializeModel initializeResult)
    {
        getInstance().observer.onReceive(StoveGson.gson.toJson(initializeResult));
        getInstance().showNotfiyLog(initializeResult);
    }
    
    public static void notifyLogin(LoginModel loginResult)
    {
        getInstance().observer.onReceive(StoveGson.gson.toJson(loginResult));
        getInstance().showNotfiyLog(loginResult);
    }
    
    public static void notifyLogout(LogoutModel logoutResult)
    {
        getInstance().observer.onReceive(StoveGson.gson.toJson(logoutResult));
        getInstance().showNotfiyLog(logoutResult);
    }
    
    public static void notifyUnregister(UnregisterModel unregisterResult)
    {
        getInstance().observer.onReceive(StoveGson.gson.toJson(unregisterResult));
        getInstance().showNotfiyLog(unregisterResult);
    }

    /**
     * Every backslash in the Gson output is stripped before delivery, which the other model
     * overloads never do. The log line still prints the unmodified model.
     */
    public static void notifyConfigInfo(ConfigInfoModel configInfo)
    {
        // revert url char
        getInstance().observer.onReceive(StoveGson.gson.toJson(configInfo).replace("\\", ""));
        getInstance().showNotfiyLog(configInfo);
    }

    /**
     * Forwards an already serialized config string unchanged, even when it is null or not valid
     * JSON. The string is parsed only afterwards, and only for logging.
     */
    public static void notifyConfigInfo(String configInfo)
    {
        getInstance().observer.onReceive(configInfo);

        if( configInfo != null )
        {
            try
            {
                // optInt yields 0 for a missing or non-numeric api_id or return_code. A
                // JSONException is printed and has no effect on the callback already delivered.
                JSONObject jResult = new JSONObject(configInfo);
                StoveLogger.i(TAG, "api_id:"+jResult.optInt("api_id") + "/returnCode:" + jResult.optInt("return_code"));
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void notifyGetSubscribe(GetSubscribeModel getSubscribeReuslt)
    {
        getInstance().observer.onReceive(StoveGson.gson.toJson(getSubscribeReuslt));
        getInstance().showNotfiyLog(getSubscribeReuslt);
    }

    public static void notifyCancelSubscribe(CancelSubscribeModel cancelSubscribeReuslt)
    {
        getInstance().observer.onReceive(StoveGson.gson.toJson(cancelSubscribeReuslt));
        getInstance().showNotfiyLog(cancelSubscribeReuslt);
    }

    public static void notifyPurchase(PurchaseModel purchaseResult)
    {
        getInstance().observer.onReceive(StoveGson.gson.toJson(purchaseResult));
        getInstance().showNotfiyLog(purchaseResult);
    }

    public static void notifySetCharacter(ValidCharacterModel validCharacterResult)
    {
        getInstance().observer.onReceive(StoveGson.gson.toJson(validCharacterResult));
        getInstance().showNotfiyLog(validCharacterResult);
    }

    public static void notifyLaunchUI(LaunchUIModel launchuiResult)
    {
        getInstance().observer.onReceive(StoveGson.gson.toJson(launchuiResult));
        getInstance().showNotfiyLog(launchuiResult);
    }

    public static void notifyRegister(RegisterModel registerModel)
    {
        getInstance().observer.onReceive(StoveGson.gson.toJson(registerModel));
        getInstance().showNotfiyLog(registerModel);
    }

    public static void notifyMarketGameList(GetMarketGameListResult result)
    {
        getInstance().observer.onReceive(StoveGson.gson.toJson(result));
        getInstance().showNotfiyLog(result);
    }

    public static void notifyGameAccessToken(GameAccessTokenModel gameAccessTokenModel)
    {
        getInstance().observer.onReceive(StoveGson.gson.toJson(gameAccessTokenModel));
        getInstance().showNotfiyLog(gameAccessTokenModel);
    }

    public static void notifySetPush(SetPushModel setPushModel)
    {
        getInstance().observer.onReceive(StoveGson.gson.toJson(setPushModel));
        getInstance().showNotfiyLog(setPushModel);
    }

    public static void notifyGetPush(GetPushModel getPushModel)
    {
        getInstance().observer.onReceive(StoveGson.gson.toJson(getPushModel));
        getInstance().showNotfiyLog(getPushModel);
    }

    /**
     * Forwards the raw string without parsing or logging it.
     */
    public static void notifyWebGameNotice(String result)
    {
        getInstance().observer.onReceive(result);
    }

    /**
     * Sends the object's compact toString form. A null jso throws NullPointerException before the
     * observer is reached.
     */
    public static void notifyHelpMessage(JSONObject jso) {
        getInstance().observer.onReceive(jso.toString());
    }

    /**
     * 인텐트에 담긴 스키마 정보를 전달
     * @return 스키마 호출 여부
     */
    public static boolean notifyScheme(Intent intent)
    {
        boolean isSchemeActivity = false;

        // A null intent or a missing observer returns false without reading the intent. The caller
        // cannot tell this case apart from an intent that has no data URI.
        if( intent != null && getInstance().observer != null ) {

            JSONObject jSchemeResult = new JSONObject();

            // Only the intent's data URI is used; extras and action are ignored. An intent without
            // data sends nothing and returns false.
            Uri data = intent.getData();

            // 인텐트에 스키마 데이터가 있는 경우
            if (data != null) {
                try {
                    // The payload carries api_id 27 and the full URI text. If either put failed,
                    // the callback would still be sent with whatever keys were already added.
                    jSchemeResult.put("api_id", 27);
                    jSchemeResult.put("uri", data.toString());

                } catch (Exception e) {
                    StoveLogger.e(TAG, "", e);
                }

                // scheme 데이터 콜백
                getInstance().observer.onReceive(jSchemeResult.toString());
                // True tells the caller that the intent was handled as a scheme launch.
                isSchemeActivity = true;
            }
        }

        return isSchemeActivity;
    }

    public static void notifyClose()
    {
        // The result is built here from fixed values rather than passed in, and unlike most notify
        // methods it is not logged.
        BaseResult baseResult = new BaseResult(17, "close", 0, "Success");
        getInstance().observer.onReceive(StoveGson.gson.toJson(baseResult));
    }

    public static void notifyContextInfo(ContextModel contextModel) {
        getInstance().observer.onReceive(StoveGson.gson.toJson(contextModel));
        getInstance().showNotfiyLog(contextModel);
    }
    
    /**
     * Null-safe logger shared by the model overloads. It logs the model's toString, not the JSON
     * sent to the observer, so the two can differ.
     */
    private void showNotfiyLog(BaseResult baseResult)
    {
        if (baseResult != null)
            StoveLogger.i(TAG, baseResult.toString());
    }
    
    /**
     * Callback contract for the game: each result arrives as one JSON string. onReceive is invoked
     * directly, so it runs on whatever thread called the notify method.
     */
    public interface StoveObserver 
    {
        public void onReceive(String callBack);
    }

    /**
     * Login Callback
     * 로그인 결과를 공통으로 전달
     */
    public static void notifyLogin(Context context, String requestId, int returnCode, String message) {

        // Success depends only on whether Stove holds account info, not on returnCode. A non-null
        // account is reported with its login info even when returnCode signals an error.
        AccountInfo accountInfo = Stove.getAccountInfo();
        if (accountInfo == null) {

            // 디버그 모드인 경우 리턴 메세지를 화면에 보여준다.
            StoveToast.showDevToast(context, "Login", returnCode, message);
            // 로그인 실패
            LoginModel loginModel = new LoginModel(requestId, returnCode, message);
            // The failure result carries only requestId, returnCode and message, so the game
            // receives no member data.
            StoveNotifier.notifyLogin(loginModel);

        } else {

            // The refresh token and account type are saved to StoveShare before the game is
            // notified. A handler that reads them inside onReceive therefore sees the new values.
            StoveShare.setLoginRefreshToken(context, accountInfo.getRefresh_token());
            StoveShare.setLoginType(context, accountInfo.getAccount_type());

            LoginInfo loginInfo = new LoginInfo();
            // The account type decides the extra storage below. Type 1 is added to the recent
            // login list and type 0 has its refresh token written to a file through StoveFile. Any
            // other type, such as 2, which Stove.afterLogout treats as Facebook, is stored only in
            // StoveShare.
            loginInfo.setAccountType(accountInfo.getAccount_type());

            // 본계정의 경우 최근 로그인한 목록관리
            if (accountInfo.getAccount_type() == 1) {
                StoveLoginInfoManager.addRecentLoginInfo(context, accountInfo);

            } else if(accountInfo.getAccount_type() == 0) {
                // 게스트 계정은 refreshToken 을 파일로 저장
                StoveFile.setGuestRefreshToken(accountInfo.getRefresh_token());
            }

            // Only these fields and the account type are copied into LoginInfo, so the refresh
            // token is not part of the payload sent to the game.
            loginInfo.setMemberId(accountInfo.getMemberId());
            loginInfo.setMemberNo(accountInfo.getMember_no());
            loginInfo.setNickname(accountInfo.getAccount_nickname());
            loginInfo.setProfileImgUrl(accountInfo.getProfile_img_url());
            loginInfo.setGame_access_token(accountInfo.getGame_access_token());

            StoveToast.showDevToast(context, "Login", returnCode, message);
            // Delegates to the model overload, which requires a registered observer.
            notifyLogin(new LoginModel(requestId, returnCode, message, loginInfo));
        }
    }

    /**
     * Forwarded as is and not logged.
     */
    public static void notifyFacebook(String jsonString)
    {
        getInstance().observer.onReceive(jsonString);
    }

    public static void notifyPurchaseWebShop(PurchaseWebShopResult purchaseWebShopResult)
    {
        // Same pattern as the other model overloads: JSON goes to the observer, and toString goes
        // to the log.
        getInstance().observer.onReceive(StoveGson.gson.toJson(purchaseWebShopResult));
        getInstance().showNotfiyLog(purchaseWebShopResult);
    }

    
}
