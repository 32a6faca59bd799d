/*
 * Holds process-wide session state in a lazily created singleton behind static accessors: account
 * info, login and initialize flags, permission-check settings, market and company settings, and a
 * token expiry period. The three logout paths and destroy reset this state by nulling the
 * instance, so the next getInstance builds a fresh one with default field values. The logout paths
 * copy market, company, SMS, foreign and game start values into the new instance and force
 * isInitialize to true. The server clock offset is static and survives every reset. The access
 * token and its expiry time are kept in StoveShare rather than in this object.
 */
package com.fenvozo.stovesdkcore.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.service.HeartbeatService;

/**
 * 스토어 데이터
 */
public class Stove
{
    /**
     * Set to null by destroy and by the logout methods. The next access recreates it with default
     * field values.
     */
    private static Stove userInstance = null;

    /**
     * Null until set and after any reset. The nickname, member id and profile image getters read
     * it without a check, so they need it to be set.
     */
    private AccountInfo accountInfo;

    // 게스트 로그인 여부
    private boolean isGuestLogin = false;

    // change user 여부
    private boolean isChangeUser = false;

    /**
     * False on a fresh instance. The logout paths set it back to true; destroy does not.
     */
    private boolean isInitialize;

    private boolean isLogin;

    // 스토브 권한 자동 체크 여부
    private boolean isStovePermissionAuto = true;

    private String permCheckAction;

    private String permDenyMsg;

    private boolean isUpdateCancel;

    /**
     * Default for fresh instances. setMarketType accepts any value, including null.
     */
    private String marketType     = "GOOGLE_PLAY";
    private String company_image;
    private String company_id;
    private String company_name;

    private String              sms_ad_policy_yn        = "N";     // SMS 광고성 정보 수신 허용 정책
    private String              foreign_yn              = "N";

    private String  game_start_type                 = "";   // 게임 시작 타입

    /**
     * Added to the current time by getNewExpiresTime. Because it is added to milliseconds it must
     * be given in milliseconds, and it returns to 0 after any reset.
     */
    private long expiresIn = 0L;

    /**
     * Server time minus local time, in milliseconds. It is static, so resets of the instance keep
     * it.
     */
    private static long serverIntervalTime = 0;

    /**
     * Guest login 설정
     */
    public static void setGuestLogin(boolean isGuest) {
        getInstance().isGuestLogin = isGuest;
    }

    /**
     * Guest login 체크
     */
    public static boolean isGuestLogin() {
        return getInstance().isGuestLogin;
    }

    /**
     * 스토브 권한 자동 체크 설정
     *
     * @param stovePermissionAutoCheck true
     */
    public static void setStovePermissionAutoCheck(boolean stovePermissionAutoCheck)
    {
        getInstance().isStovePermissionAuto = stovePermissionAutoCheck;
    }

    public static boolean isStovePermissionAutoCheck()
    {
        return getInstance().isStovePermissionAuto;
    }

    /**
     * 권한 체크 타입 설정(로그인, 구매 등등/input지정)
     */
    public static void setPermCheckAction(String permCheckAction)
    {
        getInstance().permCheckAction = permCheckAction;
    }

    /**
     * 권한 체크 타입
     */
    public static String getPermCheckAction()
    {
        return getInstance().permCheckAction;
    }

    /**
     * 권한 거부 알림 메세지 설정
     */
    public static void setPermDenyMsg(String permDenyMsg) {
        getInstance().permDenyMsg = permDenyMsg;
    }

    /**
     * 권한 거부 알림 메세지 조회
     */
    public static String getPermDenyMsg() {
        return getInstance().permDenyMsg;
    }

    /**
     * 회원 정보 변경 설정
     */
    public static void setChangeUser(boolean isChangeUser) {
        getInstance().isChangeUser = isChangeUser;
    }

    /**
     * 회원 정보 변경 조회
     */
    public static boolean getChangeUserMode() {
        return getInstance().isChangeUser;
    }

    // 만료 기간 설정
    public static void setExpiresIn(long expiresIn) {
        getInstance().expiresIn = expiresIn;
    }
    
    // 새로운 만료시간 계산(현재시간 + 만료 기간)
    public static long getNewExpiresTime() {
        // Example: with expiresIn 3600000 and a local clock at 1000, the result is 3601000. With
        // the default of 0 it is simply the current time.
        return (System.currentTimeMillis() + getInstance().expiresIn);
    }

    public static void setServerTime(String serverTime) {
        try {
            // Example: a server time of 1500 while the local clock reads 1000 stores 500, so
            // getServerTime later returns local time plus 500. A null or non-numeric value sets
            // the offset to 0.
            serverIntervalTime = Long.parseLong(serverTime) - System.currentTimeMillis();
        } catch(Exception e) {
            serverIntervalTime = 0;
        }
    }

    public static long getServerTime() {
        return System.currentTimeMillis() + serverIntervalTime;
    }
    
    
    private static Stove getInstance()
    {
        // The second check inside the lock stops two threads that both saw null from each creating
        // an instance.
        if (userInstance == null)
        {
            synchronized (Stove.class)
            {
                if (userInstance == null)
                {
                    userInstance = new Stove();
                }
            }
        }
        
        return userInstance;
    }
    
    public static AccountInfo getAccountInfo()
    {
        return getInstance().accountInfo;
    }

    public static void setAccountInfo(AccountInfo accountInfo)
    {
        getInstance().accountInfo = accountInfo;
    }

    public static String getAccessToken(Context context)
    {
        return StoveShare.getAccessToken(context);
    }
    
    public static void setAccessToken(Context context, String accessToken)
    {
        StoveShare.setAccessToken(context, accessToken);
    }
    
    public static boolean isInitialize()
    {
        return getInstance().isInitialize;
    }

    public static void setInitialize(boolean initialize)
    {
        getInstance().isInitialize = initialize;
    }

    public static boolean isLogin()
    {
        return getInstance().isLogin;
    }

    public static void setLogin(boolean login)
    {
        getInstance().isLogin = login;
    }

    public static int getAccountType()
    {
        // Returns -1 when no account is set, which differs from the types 0, 1 and 2 checked
        // elsewhere.
        return getInstance().accountInfo == null ? -1 : getInstance().accountInfo.getAccount_type();
    }

    public static long getMemberNo()
    {
        // Returns -1 when no account is set, matching getAccountType.
        if( getInstance().accountInfo == null ) {
            return -1;
        } else {
            return getInstance().accountInfo.getMember_no();
        }
    }
    
    public static String getNickName()
    {
        // Throws NullPointerException when account info is not set; the same holds for getMemberId
        // and getProfileImgUrl.
        return getInstance().accountInfo.getAccount_nickname();
    }
    
    public static String getMemberId()
    {
        return getInstance().accountInfo.getMemberId();
    }

    public static String getProfileImgUrl()
    {
        return getInstance().accountInfo.getProfile_img_url();
    }

    public static String getRefreshToken()
    {
        // Without an account this returns an empty string. With an account it returns the
        // account's own value, which may itself be null.
        String result = "";

        if( getInstance().accountInfo != null ) {
            result = getInstance().accountInfo.getRefresh_token();
        }

        return result;
    }
    
    public static long getExpire_time(Context context)
    {
        return StoveShare.getAccessTokenExpireTime(context);
    }
    
    public static void setExpire_time(Context context, long expire_date)
    {
        StoveShare.setAccessTokenExpireTime(context, expire_date);
    }


    public static void afterLogout(Context context)
    {
        // 페이스북 계정인 경우 페이스북 로그아웃
        if (getAccountType() == 2)
        {
            // For a Facebook account (type 2), the Facebook SDK is initialized if needed before
            // its login manager logs out.
            if (!FacebookSdk.isInitialized())
            {
                FacebookSdk.sdkInitialize(context);
            }
            final LoginManager fbLoginManager = LoginManager.getInstance();
            if(fbLoginManager != null)
                fbLoginManager.logOut();
        }

        // From here on the steps match logout: stop the heartbeat service, carry settings across
        // the reset, and remove the stored login refresh token.
        context.stopService(new Intent(context, HeartbeatService.class));
        String marketType = getInstance().marketType;
        String company_name = getInstance().company_name;
        String company_image = getInstance().company_image;
        String company_id = getInstance().company_id;
        String SMSAgree = getInstance().sms_ad_policy_yn;
        String foreignYn = getInstance().foreign_yn;
        String game_start_type = getInstance().game_start_type;

        // After this line every getInstance call sees a new object, so the saved locals are
        // written into it. Fields not copied back, such as account info, the login flag and the
        // permission settings, take their defaults.
        userInstance = null;
        // Forced to true, so the reset object reports itself initialized, unlike a fresh instance
        // created after destroy.
        getInstance().isInitialize = true;
        getInstance().marketType = marketType;
        getInstance().company_image = company_image;
        getInstance().company_id = company_id;
        getInstance().company_name = company_name;

        getInstance().sms_ad_policy_yn = SMSAgree;
        getInstance().foreign_yn = foreignYn;
        getInstance().game_start_type = game_start_type;

        // The access token in StoveShare and any guest token file are not touched here.
        StoveShare.removeLoginRefreshToken(context);
    }

    /**
     * Same reset as afterLogout, without the Facebook logout step.
     */
    public static void logout(Context context)
    {

        context.stopService(new Intent(context, HeartbeatService.class));
        String marketType = getInstance().marketType;
        String company_name = getInstance().company_name;
        String company_image = getInstance().company_image;
        String company_id = getInstance().company_id;
        String SMSAgree = getInstance().sms_ad_policy_yn;
        String foreignYn = getInstance().foreign_yn;
        String game_start_type = getInstance().game_start_type;

        userInstance = null;
        getInstance().isInitialize = true;
        getInstance().marketType = marketType;
        getInstance().company_image = company_image;
        getInstance().company_id = company_id;
        getInstance().company_name = company_name;

        getInstance().sms_ad_policy_yn = SMSAgree;
        getInstance().foreign_yn = foreignYn;
        getInstance().game_start_type = game_start_type;

        StoveShare.removeLoginRefreshToken(context);
    }
    
    /**
     * Carries nothing over, so isInitialize, market type and company settings return to their
     * defaults on the next access. The login refresh token in StoveShare is kept.
     */
    public static void destroy(Context context)
    {
        userInstance = null;
    	
    	context.stopService(new Intent(context, HeartbeatService.class));
    }

    public static boolean isValidAccessToken(Context context)
    {
        // A missing token counts as invalid whatever expiry time is stored.
        if(StoveShare.getAccessToken(context) ==null)
            return false;

        // Valid only while the stored expiry is strictly later than the local clock. The server
        // offset is not applied here.
        if(StoveShare.getAccessTokenExpireTime(context) > System.currentTimeMillis())
            return true;
        else
            return false;
    }

    public static void setUpdateCancel(boolean updateCancel)
    {
        getInstance().isUpdateCancel = updateCancel;
    }

    public static boolean getUpdateCancelState() {
        return getInstance().isUpdateCancel;
    }


    /**
     * Same reset as logout, except that it keeps the StoveShare login refresh token and stops the
     * heartbeat service last rather than first.
     */
    public static void logoutWithHeartBeat(Context context)
    {

        String marketType = getInstance().marketType;
        String company_name = getInstance().company_name;
        String company_image = getInstance().company_image;
        String company_id = getInstance().company_id;
        String SMSAgree = getInstance().sms_ad_policy_yn;
        String foreignYn = getInstance().foreign_yn;
        String game_start_type = getInstance().game_start_type;

        userInstance = null;
        getInstance().isInitialize = true;
        getInstance().marketType = marketType;
        getInstance().company_image = company_image;
        getInstance().company_id = company_id;
        getInstance().company_name = company_name;

        getInstance().sms_ad_policy_yn = SMSAgree;
        getInstance().foreign_yn = foreignYn;
        getInstance().game_start_type = game_start_type;


        context.stopService(new Intent(context, HeartbeatService.class));
    }

    /**
     * 마켓 타입
     */
    public static String getMarketType()
    {
        return getInstance().marketType;
    }

    /**
     * market type을 설정한다.
     */
    public static void setMarketType(String inMarketType)
    {
        /**
         * 해당 작업에서는 값 체크를 하지 않는다.
         */
        getInstance().marketType = inMarketType;
    }

    /**
     * 회사 정보 설정
     */
    public static void setCompanyInfo(String image, String name, String id, String smsAdPolicyYn, String foreign_yn, String game_start_type) {

        // These six values are the ones the logout paths copy across a reset, so they persist
        // until destroy or the next call here.
        getInstance().company_image = image;
        getInstance().company_name = name;
        getInstance().company_id = id;

        getInstance().sms_ad_policy_yn = smsAdPolicyYn;
        getInstance().foreign_yn = foreign_yn;
        getInstance().game_start_type = game_start_type;

    }

    public static String getCompanyImageUrl() {
        return getInstance().company_image;
    }

    public static String getCompanyName() {
        return getInstance().company_name;
    }

    public static String getCompanyId() {
        return getInstance().company_id;
    }

    public static String getSmsPolicyYn() {
        return getInstance().sms_ad_policy_yn;
    }

    public static String getGameStartType() { return getInstance().game_start_type; }

    /**
     * 게스트 모드로 시작하는지 확인
     */
    public static boolean isGuestStartMode() {

        // A null or empty start type counts as normal, and the comparison ignores case. For
        // example, "Guest" returns true and "guest_mode" returns false.
        String startType = getInstance().game_start_type;

        if(TextUtils.isEmpty(startType)) {
            startType = "normal";
        }

        boolean isGuestStart = false;

        startType = startType.toLowerCase();
        if(startType.equals("guest")) {
            isGuestStart = true;
        }

        return isGuestStart;
    }
    
    
}
