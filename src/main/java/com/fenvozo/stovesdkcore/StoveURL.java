/*
 * Builds the SDK's server endpoint addresses as mutable static strings, which stay null until
 * initUrls runs. initUrls first picks host bases from the launching zone in OnlineSetting and lets
 * a system property override them. It then derives each endpoint by joining a base, a versioned
 * path prefix and, for many of them, game or device values read at that moment. Many results keep
 * %s placeholders that callers fill with String.format. Game ids, market type, currency,
 * orientation and locale are fixed when initUrls runs, so it must run after OnlineSetting and
 * Stove are configured, and again if those values change.
 */
package com.fenvozo.stovesdkcore;

import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.Locale;

public class StoveURL {
    public static final String STOVE_API_DEFAULT_SERVER_URL = "apis.gameplatform.example";
    public static final String STOVE_SDKWEB_DEFAULT_SERVER_URL = "sdkweb.gameplatform.example";
    public static final String MYCARD_DEFAULT_SERVER_URL = ".mycard520.com.tw";

    /**
     * Host bases set by initUrls. Until then they are null, and any endpoint built from them by
     * concatenation would start with the text "null".
     */
    public static String STOVE_API_SERVER_URL;
    public static String STOVE_SDKWEB_SERVER_URL;
    public static String MYCARD_SERVER_URL;
    public static String ONLINE_MEMBER_UNREGIST_URL;

    /**
     * Version prefixes carry both slashes and the bases carry none at the end, so base +
     * "/auth/v3/" + "login" gives ".../auth/v3/login" with no doubled or missing slash.
     */
    public static final String STOVE_SERVER_AUTH_VERSION = "/auth/v2/";
    public static final String STOVE_SERVER_AUTH_VERSION3 = "/auth/v3/";
    public static final String STOVE_SERVER_MEMBER_VERSION = "/member/v2/";
    public static final String STOVE_SERVER_MEMBER_VERSION3 = "/member/v3/";
    public static final String STOVE_SERVER_BILLING_VERSION = "/billing/v2/";

    /**
     * Derived endpoints, each reassigned on every initUrls call from the current bases and
     * settings.
     */
    public static String STOVE_SERVER_API_ANALYSIS;
    public static String STOVE_SERVER_API_AUTH_INITIALIZE;
    public static String STOVE_SERVER_API_AUTH_LOGIN;
    public static String STOVE_SERVER_API_AUTH_AUTO_LOGIN;
    public static String STOVE_SERVER_API_AUTH_JOIN;
    public static String STOVE_SERVER_API_AUTH_VALID_ACCOUNT;
    public static String STOVE_SERVER_API_AUTH_LOGOUT;
    public static String STOVE_SERVER_API_AUTH_REFRESH_ACCESSTOKEN;
    public static String STOVE_SERVER_API_AUTH_HEARTBEAT;
    public static String STOVE_SERVER_API_AUTH_VAILD_CHARACTER;
    public static String STOVE_SERVER_API_AUTH_GAMEACCESSTOKEN;
    public static String STOVE_SERVER_API_AUTH_FIND_PASSWORD;
    public static String STOVE_SERVER_API_AUTH_VERIFY_EMAIL;

    public static String STOVE_SERVER_API_AUTH_CHANGE_PASSWD;
    public static String STOVE_SERVER_API_AUTH_ACCESS_TOKEN;
    public static String STOVE_SERVER_API_MEMBER_LINK_ACCOUNT;
    public static String STOVE_SERVER_URL_AUTH_WAKEUP;

    public static String STOVE_SERVER_API_PUSH_READ;
    public static String STOVE_SERVER_API_VALID_REGISTER;
    public static String STOVE_SERVER_API_GAME_PUSH;
    public static String STOVE_SERVER_API_BILLING_ITEM;
    public static String STOVE_SERVER_API_BILLING_ORDER;
    public static String STOVE_SERVER_API_BILLING_MYCARD_ORDER;
    public static String STOVE_SERVER_API_BILLING_CONFIRM_ORDER;
    public static String STOVE_SERVER_API_BILLING_CONFIRM_ORDER_GIFT;
    public static String STOVE_SERVER_API_BILLING_CONFIRM_MYCARD_ORDER;
    public static String STOVE_SERVER_API_BILLING_CONFIRM_MYCARD_ORDER_GIFT;
    public static String STOVE_SERVER_API_BILLING_RESULT_MYCARD;
    public static String STOVE_SERVER_API_BILLING_MARKET_GAME_LIST;

    public static String STOVE_SERVER_API_GAME_INFO;
    public static String STOVE_SERVER_API_SDKWEB_POPUPNOTICE_AUTO;
    public static String STOVE_SERVER_API_SDKWEB_POPUPNOTICE_MANUAL;

    public static String STOVE_SERVER_URL_SDKWEB_TERMS_OF_USE;
    public static String STOVE_SERVER_URL_SDKWEB_PRIVACYPOLICY;
    public static String STOVE_SERVER_URL_SDKWEB_PRIVACYPOLICY_DETAIL;
    public static String STOVE_SERVER_URL_SDKWEB_MANAGEMENT;
    public static String STOVE_SERVER_URL_SDKWEB_SMS_AGREE;
    public static String STOVE_SERVER_URL_SDKWEB_EVENT;
    public static String STOVE_SERVER_URL_SDKWEB_FAQ;
    public static String STOVE_SERVER_URL_SDKWEB_INQUIRY;
    public static String STOVE_SERVER_URL_SDKWEB_EXITPOPUP;
    public static String STOVE_SERVER_URL_SDKWEB_COUPON;
    public static String STOVE_SERVER_URL_SDKWEB_GAMENEWS;
    public static String STOVE_SERVER_URL_SDKWEB_FREECHARGE;
    public static String STOVE_SERVER_URL_SDKWEB_POLICY_USABLE;
    public static String STOVE_SERVER_URL_SDKWEB_INVITE;
    public static String STOVE_SERVER_URL_SDKWEB_RESOURCE;
    public static String STOVE_SERVER_URL_SDKWEB_COMMUNITY_URL;

    public static String STOVE_SERVER_URL_MEMBER_USERDETAIL;
    public static String STOVE_SERVER_URL_MEMBER_SET_USERINFO;
    public static String STOVE_SERVER_URL_MEMBER_REGISTER;
    public static String STOVE_SERVER_URL_MEMBER_UNREGISTER;
    public static String STOVE_SERVER_URL_MEMBER_GET_PUSHSTATE;
    public static String STOVE_SERVER_URL_MEMBER_SET_PUSHSTATE;
    public static String STOVE_SERVER_URL_MEMBER_CERTIFIED_EMAIL;
    public static String STOVE_SERVER_URL_MEMBER_SEND_SMS;
    public static String STOVE_SERVER_URL_MEMBER_VERIFY_SMS;
    public static String STOVE_SERVER_URL_MEMBER_UPLOAD_PROFILE_IMAGE;
    public static String STOVE_SERVER_URL_MEMBER_CHECK_PASSWORD;
    public static String STOVE_SERVER_URL_MEMBER_SET_PASSWORD;
    public static String STOVE_SERVER_URL_MEMBER_SWITCH_PROFILE;
    public static String STOVE_SERVER_URL_MEMBER_SET_FACEBOOK_ID;
    public static String STOVE_SERVER_URL_MEMBER_UNREGISTER_CANCEL;
    public static String STOVE_SERVER_URL_MEMBER_AGREEMENT;

    public static String STOVE_SERVER_URL_MEMBER_GET_TERMS;
    public static String STOVE_SERVER_URL_MEMBER_SET_TERMS;
    public static String STOVE_SERVER_URL_MEMBER_PUSHINFO;

    public static String STOVE_SERVER_URL_MEMBER_CROSS_PROMOTION;
    public static String STOVE_SERVER_URL_MEMBER_CROSS_PROMOTION_JOIN;
    public static String STOVE_SERVER_URL_ORDER_SUBSCRIBE;
    public static String STOVE_SERVER_URL_MEMBER_GAMELIST;

    public static String SOCIAL_LOGGER_URL;
    public static String MYCARD_WEB_BILLING_URL;

    /**
     * Must run after the launching zone, game ids and market type are available, because it reads
     * all of them at once and stores the finished strings. Calling it again rebuilds every field
     * from the current values.
     */
    public static void initUrls() {
        // getLaunchingZone must return a non-null value, or toLowerCase throws before any field is
        // set.
        String ENV = OnlineSetting.getInstance().getLaunchingZone().toLowerCase();

        // Only the host prefix differs per zone. dev and qa use the "test" MyCard host, while
        // sandbox, pilot and the fallback use "www".
        if(ENV.equalsIgnoreCase("dev")){
            ONLINE_MEMBER_UNREGIST_URL = "https://member.devportal.example/withdraw/info";
            STOVE_API_SERVER_URL = "https://dev-" + STOVE_API_DEFAULT_SERVER_URL;
            STOVE_SDKWEB_SERVER_URL = "https://dev-" + STOVE_SDKWEB_DEFAULT_SERVER_URL;
            MYCARD_SERVER_URL = "https://test"+ MYCARD_DEFAULT_SERVER_URL;
        } else if(ENV.equalsIgnoreCase("qa")){
            ONLINE_MEMBER_UNREGIST_URL = "https://member.qaportal.example/withdraw/info";
            STOVE_API_SERVER_URL ="https://qa-" + STOVE_API_DEFAULT_SERVER_URL;
            STOVE_SDKWEB_SERVER_URL = "https://qa-" + STOVE_SDKWEB_DEFAULT_SERVER_URL;
            MYCARD_SERVER_URL = "https://test"+ MYCARD_DEFAULT_SERVER_URL;
        }else if(ENV.equalsIgnoreCase("sandbox")){
            ONLINE_MEMBER_UNREGIST_URL = "https://member.stagingportal.example/withdraw/info";
            STOVE_API_SERVER_URL = "https://sandbox-" + STOVE_API_DEFAULT_SERVER_URL;
            STOVE_SDKWEB_SERVER_URL = "https://sandbox-" + STOVE_SDKWEB_DEFAULT_SERVER_URL;
            MYCARD_SERVER_URL = "https://www"+ MYCARD_DEFAULT_SERVER_URL;

        }else if(ENV.equalsIgnoreCase("pilot")){
            ONLINE_MEMBER_UNREGIST_URL = "https://member.stagingportal.example/withdraw/info";
            STOVE_API_SERVER_URL = "https://pilot-" + STOVE_API_DEFAULT_SERVER_URL;
            STOVE_SDKWEB_SERVER_URL = "https://pilot-" + STOVE_SDKWEB_DEFAULT_SERVER_URL;
            MYCARD_SERVER_URL = "https://www"+ MYCARD_DEFAULT_SERVER_URL;
        }else{
            // Any zone not matched above, including an empty or misspelled one, gets the
            // production hosts with no prefix.
            ONLINE_MEMBER_UNREGIST_URL = "https://member.portal.example/withdraw/info";
            STOVE_API_SERVER_URL = "https://"+ STOVE_API_DEFAULT_SERVER_URL;
            STOVE_SDKWEB_SERVER_URL = "https://"+ STOVE_SDKWEB_DEFAULT_SERVER_URL;
            MYCARD_SERVER_URL = "https://www"+ MYCARD_DEFAULT_SERVER_URL;
        }
        // -Dstove.server=http://host:port points the api, sdkweb and MyCard hosts at that server.
        if(System.getProperty("stove.server") != null){
            STOVE_API_SERVER_URL = STOVE_SDKWEB_SERVER_URL = MYCARD_SERVER_URL = System.getProperty("stove.server");
        }

        //Logger
        STOVE_SERVER_API_ANALYSIS = STOVE_API_SERVER_URL + "/logger/putLog";

        // Served from the sdkweb host, not the api host; the caller formats the %s with the game
        // identifier.
        STOVE_SERVER_API_GAME_INFO = STOVE_SDKWEB_SERVER_URL + "/api/game/info/%s";

        // Auth
        STOVE_SERVER_API_AUTH_INITIALIZE = STOVE_API_SERVER_URL + STOVE_SERVER_AUTH_VERSION + "init";
        // Login, auto login and join use the v3 auth prefix while the other auth calls use v2.
        // Changing either prefix constant moves every endpoint built on it.
        STOVE_SERVER_API_AUTH_LOGIN = STOVE_API_SERVER_URL + STOVE_SERVER_AUTH_VERSION3 + "login";
        STOVE_SERVER_API_AUTH_AUTO_LOGIN = STOVE_API_SERVER_URL + STOVE_SERVER_AUTH_VERSION3 + "autologin";
        STOVE_SERVER_API_AUTH_JOIN = STOVE_API_SERVER_URL + STOVE_SERVER_AUTH_VERSION3 + "member";
        STOVE_SERVER_API_AUTH_VALID_ACCOUNT = STOVE_API_SERVER_URL + STOVE_SERVER_AUTH_VERSION + "valid_account";
        STOVE_SERVER_API_AUTH_LOGOUT = STOVE_API_SERVER_URL + STOVE_SERVER_AUTH_VERSION + "logout";
        STOVE_SERVER_API_AUTH_REFRESH_ACCESSTOKEN = STOVE_API_SERVER_URL + STOVE_SERVER_AUTH_VERSION + "refresh_accesstoken";
        STOVE_SERVER_API_AUTH_HEARTBEAT = STOVE_API_SERVER_URL + STOVE_SERVER_AUTH_VERSION + "heartbeat";
        STOVE_SERVER_API_AUTH_VAILD_CHARACTER = STOVE_API_SERVER_URL + STOVE_SERVER_AUTH_VERSION + "valid_character";
        STOVE_SERVER_API_AUTH_GAMEACCESSTOKEN = STOVE_API_SERVER_URL + STOVE_SERVER_AUTH_VERSION + "game_access_token";
        STOVE_SERVER_API_AUTH_FIND_PASSWORD = STOVE_API_SERVER_URL + STOVE_SERVER_AUTH_VERSION + "member/password";

        // The %s sits mid-path, so callers must format it before use.
        STOVE_SERVER_API_AUTH_VERIFY_EMAIL = STOVE_API_SERVER_URL + STOVE_SERVER_AUTH_VERSION + "member/%s/email";

        STOVE_SERVER_URL_AUTH_WAKEUP = STOVE_API_SERVER_URL + STOVE_SERVER_AUTH_VERSION + "wakeup";

        STOVE_SERVER_API_AUTH_CHANGE_PASSWD = STOVE_API_SERVER_URL + STOVE_SERVER_AUTH_VERSION + "password";
        STOVE_SERVER_API_AUTH_ACCESS_TOKEN = STOVE_API_SERVER_URL + STOVE_SERVER_AUTH_VERSION + "web_access_token";
        STOVE_SERVER_API_MEMBER_LINK_ACCOUNT = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION3 + "link_account";

        // Built on the api host without a version prefix.
        STOVE_SERVER_API_PUSH_READ = STOVE_API_SERVER_URL + "/knocker/push/read_cnt";
        STOVE_SERVER_API_VALID_REGISTER = STOVE_API_SERVER_URL + STOVE_SERVER_AUTH_VERSION3 + "valid_register";
        STOVE_SERVER_API_GAME_PUSH = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION3 + "push/game_first/active/%s";

        // Billing
        STOVE_SERVER_API_BILLING_ITEM = STOVE_API_SERVER_URL + STOVE_SERVER_BILLING_VERSION + "item/item_id/%s?market_game_id=" + OnlineSetting.getInstance().getMarketGameId()+"&currency=%s";
        STOVE_SERVER_API_BILLING_ORDER = STOVE_API_SERVER_URL + STOVE_SERVER_BILLING_VERSION + "order";
        STOVE_SERVER_API_BILLING_MYCARD_ORDER = STOVE_API_SERVER_URL + STOVE_SERVER_BILLING_VERSION + "mycard/order";
        STOVE_SERVER_API_BILLING_CONFIRM_ORDER = STOVE_API_SERVER_URL + STOVE_SERVER_BILLING_VERSION + "order/confirm/iap";
        STOVE_SERVER_API_BILLING_CONFIRM_ORDER_GIFT = STOVE_API_SERVER_URL + STOVE_SERVER_BILLING_VERSION + "order/confirm/gift";
        STOVE_SERVER_API_BILLING_CONFIRM_MYCARD_ORDER = STOVE_API_SERVER_URL + STOVE_SERVER_BILLING_VERSION + "mycard/confirm/iap";
        STOVE_SERVER_API_BILLING_CONFIRM_MYCARD_ORDER_GIFT = STOVE_API_SERVER_URL + STOVE_SERVER_BILLING_VERSION + "mycard/confirm/gift";
        STOVE_SERVER_API_BILLING_RESULT_MYCARD = STOVE_API_SERVER_URL + STOVE_SERVER_BILLING_VERSION + "mycard/pay_result";

        // The market type must be non-null. GOOGLE_PLAY takes currency and nation from StoveUtils
        // at init time, MYCARD_STORE is fixed to TWD and TW, and every other type falls back to
        // KRW and KR.
        if (Stove.getMarketType().equalsIgnoreCase("GOOGLE_PLAY")){
            STOVE_SERVER_API_BILLING_MARKET_GAME_LIST = STOVE_API_SERVER_URL + STOVE_SERVER_BILLING_VERSION + "item/market_game_id/" +
                    OnlineSetting.getInstance().getMarketGameId() + "/item_type/CASH_ITEM?currency=" + StoveUtils.getCurrency() + "&nation=" + StoveUtils.getNation();
        }else if (Stove.getMarketType().equalsIgnoreCase("MYCARD_STORE")){
            STOVE_SERVER_API_BILLING_MARKET_GAME_LIST = STOVE_API_SERVER_URL + STOVE_SERVER_BILLING_VERSION + "item/market_game_id/" +
                    OnlineSetting.getInstance().getMarketGameId() + "/item_type/CASH_ITEM?currency=TWD&nation=TW";
        }else{
            STOVE_SERVER_API_BILLING_MARKET_GAME_LIST = STOVE_API_SERVER_URL + STOVE_SERVER_BILLING_VERSION + "item/market_game_id/" +
                    OnlineSetting.getInstance().getMarketGameId() + "/item_type/CASH_ITEM?currency=KRW&nation=KR";
        }

        // RichPopup
        STOVE_SERVER_API_SDKWEB_POPUPNOTICE_AUTO = STOVE_SDKWEB_SERVER_URL + "/api/notice/popup/list/market_game_id/" + OnlineSetting.getInstance().getMarketGameId();
        STOVE_SERVER_API_SDKWEB_POPUPNOTICE_MANUAL = STOVE_SDKWEB_SERVER_URL + "/api/notice/popup/manual/game_id/"+ OnlineSetting.getInstance().getGameId() +"/ui_location/";
        // Unlike most sdkweb pages, the terms pages leave the game id as %s for the caller to
        // supply.
        STOVE_SERVER_URL_SDKWEB_TERMS_OF_USE = STOVE_SDKWEB_SERVER_URL + "/terms/game_id/%s/termsOfService";
        STOVE_SERVER_URL_SDKWEB_PRIVACYPOLICY = STOVE_SDKWEB_SERVER_URL + "/terms/game_id/%s/publicDataCollectionPolicy";
        STOVE_SERVER_URL_SDKWEB_PRIVACYPOLICY_DETAIL = STOVE_SDKWEB_SERVER_URL + "/terms/game_id/%s/privacyPolicy";
        STOVE_SERVER_URL_SDKWEB_MANAGEMENT = STOVE_SDKWEB_SERVER_URL + "/terms/game_id/%s/policyManagement";
        // Keyed by a company id passed through %s rather than a game id.
        STOVE_SERVER_URL_SDKWEB_SMS_AGREE = STOVE_SDKWEB_SERVER_URL + "/terms/company_id/%s/smsAdPolicy";
        // Screen orientation is captured once here, so a later rotation is not reflected until
        // initUrls runs again.
        STOVE_SERVER_URL_SDKWEB_EVENT = STOVE_SDKWEB_SERVER_URL + "/event/list/market_game_id/"+ OnlineSetting.getInstance().getMarketGameId() +"/screen/" + StoveUtils.getOrientation();
        STOVE_SERVER_URL_SDKWEB_FAQ = STOVE_SDKWEB_SERVER_URL + "/external/help/game_id/"+ OnlineSetting.getInstance().getGameId();
        STOVE_SERVER_URL_SDKWEB_INQUIRY = STOVE_SDKWEB_SERVER_URL + "/inquiry/game_id/"+ OnlineSetting.getInstance().getGameId();
        STOVE_SERVER_URL_SDKWEB_EXITPOPUP = STOVE_SDKWEB_SERVER_URL + "/exitpopup/view/market_game_id/"+ OnlineSetting.getInstance().getMarketGameId() +"/screen/" + StoveUtils.getOrientation();
        STOVE_SERVER_URL_SDKWEB_COUPON = STOVE_SDKWEB_SERVER_URL + "/coupon/input/game_id/"+ OnlineSetting.getInstance().getGameId();
        STOVE_SERVER_URL_SDKWEB_GAMENEWS = STOVE_SDKWEB_SERVER_URL + "/notice/game_id/"+ OnlineSetting.getInstance().getGameId();
        STOVE_SERVER_URL_SDKWEB_FREECHARGE = STOVE_SDKWEB_SERVER_URL + "/freecharge/view/game_id/"+ OnlineSetting.getInstance().getGameId() +"/screen/" + StoveUtils.getOrientation();
        STOVE_SERVER_URL_SDKWEB_POLICY_USABLE = STOVE_SDKWEB_SERVER_URL + "/v2/terms/policy_management_usable/game_id/"+ OnlineSetting.getInstance().getGameId();
        STOVE_SERVER_URL_SDKWEB_INVITE = STOVE_SDKWEB_SERVER_URL + "/invite/page.html?gameId="+ OnlineSetting.getInstance().getGameId();
        STOVE_SERVER_URL_SDKWEB_RESOURCE = STOVE_SDKWEB_SERVER_URL + "/api/resource/game_id/"+ OnlineSetting.getInstance().getGameId();

        // MEMBER
        STOVE_SERVER_URL_MEMBER_USERDETAIL = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION + "user_detail/member_no/%s?market_game_id=" + OnlineSetting.getInstance().getMarketGameId();
        STOVE_SERVER_URL_MEMBER_SET_USERINFO = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION + "user_info";
        STOVE_SERVER_URL_MEMBER_REGISTER = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION + "register";
        STOVE_SERVER_URL_MEMBER_UNREGISTER = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION + "unregister";
        STOVE_SERVER_URL_MEMBER_GET_PUSHSTATE = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION + "status/service/push/member_no/%s/market_game_id/" + OnlineSetting.getInstance().getMarketGameId();
        // Ends in "/active/", so the caller appends the push state after formatting the member
        // number.
        STOVE_SERVER_URL_MEMBER_SET_PUSHSTATE = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION + "setting/service/push/member_no/%s/market_game_id/"+ OnlineSetting.getInstance().getMarketGameId() + "/active/";
        // Ends in "member_no/" with no placeholder; the member number is appended by the caller.
        STOVE_SERVER_URL_MEMBER_CERTIFIED_EMAIL = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION + "setting/certified_email/member_no/";
        // Two %s in order, member number then phone number. The language segment comes from the
        // JVM default locale when initUrls runs.
        STOVE_SERVER_URL_MEMBER_SEND_SMS = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION + "send_cert_msg/member_no/%s/phone_no/%s/language/" + Locale.getDefault().getLanguage();
        // Placeholder order is certificate number first, then phone number.
        STOVE_SERVER_URL_MEMBER_VERIFY_SMS = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION + "check_cert_no/cert_no/%s/phone_no/%s";
        STOVE_SERVER_URL_MEMBER_UPLOAD_PROFILE_IMAGE = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION + "profile_image/upload/member_no/";
        STOVE_SERVER_URL_MEMBER_CHECK_PASSWORD = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION + "check_password";
        STOVE_SERVER_URL_MEMBER_SET_PASSWORD = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION + "password";
        STOVE_SERVER_URL_MEMBER_SWITCH_PROFILE = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION + "profile_image/main";
        STOVE_SERVER_URL_MEMBER_SET_FACEBOOK_ID = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION + "fb_account_id/";
        STOVE_SERVER_URL_MEMBER_UNREGISTER_CANCEL = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION + "unregister/cancel";
        STOVE_SERVER_URL_MEMBER_AGREEMENT = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION + "get_member_agreement";
        // Terms and push info use the v3 member prefix; the member calls above use v2.
        STOVE_SERVER_URL_MEMBER_GET_TERMS = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION3 + "get_terms";
        STOVE_SERVER_URL_MEMBER_SET_TERMS = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION3 + "set_terms";
        STOVE_SERVER_URL_MEMBER_PUSHINFO = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION3 + "pushInfo";

        // CROSS PROMOTION
        STOVE_SERVER_URL_MEMBER_CROSS_PROMOTION = STOVE_API_SERVER_URL + "/event/promotion/getExitInfo";
        STOVE_SERVER_URL_MEMBER_CROSS_PROMOTION_JOIN = STOVE_API_SERVER_URL + "/event/promotion/join";
        // Uses the billing v2 prefix even though it sits in this group.
        STOVE_SERVER_URL_ORDER_SUBSCRIBE = STOVE_API_SERVER_URL + STOVE_SERVER_BILLING_VERSION + "order/subscribe/info";
        SOCIAL_LOGGER_URL = STOVE_API_SERVER_URL + "/logging/sdk/bulk";
        STOVE_SERVER_URL_MEMBER_GAMELIST = STOVE_API_SERVER_URL + STOVE_SERVER_MEMBER_VERSION + "gamelist/%s";
        // Two %s, game id then key, on the sdkweb host.
        STOVE_SERVER_URL_SDKWEB_COMMUNITY_URL = STOVE_SDKWEB_SERVER_URL +"/resource/game_id/%s/key/%s";


        // The only endpoint on the MyCard host; the %s takes the auth code.
        MYCARD_WEB_BILLING_URL = MYCARD_SERVER_URL + "/MyCardPay?authCode=%s";

        // Called last, after every field in this class has been assigned.
        FeedBridge.getInstance().initURL();
    }
}
