/*
 * Collects constants shared across the SDK: account type codes, market identifiers, permission
 * check modes and actions, intent action strings, intent extra keys, terms and update type codes,
 * and service and billing extra names. SDCARD_PATH is the only member computed at run time; the
 * others are literals fixed at compile time.
 */
package com.fenvozo.stovesdkcore;

import android.os.Environment;

public class StoveDefine {
    /**
     * Computed once during class initialization by asking the platform for the external storage
     * directory; concatenating with an empty string turns the File into its absolute path string.
     * Reading a compile-time constant below such as STOVE_ACCOUNT_TYPE_GUEST is inlined and does
     * not initialize this class, but reading SDCARD_PATH does.
     */
    public static final String      SDCARD_PATH                         = Environment.getExternalStorageDirectory().getAbsoluteFile() + "";
    /**
     * Account type codes are 0, 1, 2 and 9; values 3 to 8 are not assigned here.
     */
    public static final int         STOVE_ACCOUNT_TYPE_GUEST            = 0;
    public static final int         STOVE_ACCOUNT_TYPE_STOVE            = 1;
    public static final int         STOVE_ACCOUNT_TYPE_FACEBOOK         = 2;

    public static final int         STOVE_ACCOUNT_TYPE_GOOGLE           = 9;

    /**
     * Market identifiers are plain strings, so any comparison against a market type must use these
     * exact values.
     */
    public static final String      STOVE_MARKET_TYPE_GOOGLE            = "GOOGLE_PLAY";
    public static final String      STOVE_MARKET_TYPE_TSTORE            = "SKT_T_STORE";
    public static final String      STOVE_MARKET_TYPE_MYCARD            = "MYCARD_STORE";


    /**
     * auto and manual select how a permission check runs.
     */
    public static final String      STOVE_PERM_CHECK_TYPE_AUTO          = "auto";
    public static final String      STOVE_PERM_CHECK_TYPE_MANUAL        = "manual";

    /**
     * finish and recheck name the two actions that can follow a permission check.
     */
    public static final String      STOVE_PERM_ACTION_FINISH            = "finish";
    public static final String      STOVE_PERM_ACTION_RECHECK           = "recheck";

    /**
     * Action strings share one prefix; any intent filter or comparison that handles them must use
     * the identical string.
     */
    public static final String      STOVE_ACTION_DISPLAY_LOGIN										= "com.palmple.action.LOGIN";
    public static final String      STOVE_ACTION_DISPLAY_LAUNCHUI									= "com.palmple.action.LAUNCHUI";
    public static final String      STOVE_ACTION_DISPLAY_START										= "com.palmple.action.START";
    public static final String      STOVE_ACTION_DISPLAY_SETTING									= "com.palmple.action.SETTING";

    public static final String      STOVE_ACTION_DISPLAY_PERM										= "com.palmple.action.PERMISSION";
    public static final String      STOVE_ACTION_DISPLAY_PURCHASE									= "com.palmple.action.PURCHASE";

    public static final String      STOVE_ACTION_DISPLAY_BAN										= "com.palmple.action.BAN";
    public static final String      STOVE_ACTION_DISPLAY_SLEEP										= "com.palmple.action.SLEEP";
    public static final String      STOVE_ACTION_DISPLAY_UNREGISTER_CANCEL							= "com.palmple.action.UNREGISTER_CANCEL";

    public static final String      STOVE_ACTION_DISPLAY_CH_PWD										= "com.palmple.action.CHANGE_PASSWD";

    public static final String      STOVE_ACTION_DISPLAY_UPDATE										= "com.palmple.action.UPDATE";

    public static final String      STOVE_ACTION_DISPLAY_TERMS										= "com.palmple.action.TERMS";
    public static final String      STOVE_ACTION_DISPLAY_TERMS_JOIN									= "com.palmple.action.TERMS_JOIN";
    public static final String      STOVE_ACTION_DISPLAY_TERMS_GUEST								= "com.palmple.action.TERMS_GUEST";

    public static final String      STOVE_ACTION_DISPLAY_SMS_AGREE									= "com.palmple.action.SMS_AGREE";
    public static final String      STOVE_ACTION_DISPLAY_SMS_AGREE_GUEST							= "com.palmple.action.SMS_AGREE_GUEST";

    public static final String      STOVE_ATION_DISPLAY_PUSH										= "com.palmple.action.PUSH";
    public static final String      STOVE_ACTION_DISPLAY_NOTICE										= "com.palmple.action.NOTICE";
    public static final String 		STOVE_ACTION_FACEBOOK_FRIEND_LIST								= "com.palmple.action.GETFBFRIENDS";
    public static final String 		STOVE_ACTION_FACEBOOK_INVITE									= "com.palmple.action.INVITEFBFRIENDS";


    /**
     * Keys for a request id and a message carried alongside the actions above.
     */
    public static final String      STOVE_ACTION_KEY_REQUESTID                                      = "palmple_requestid";
    public static final String      STOVE_ACTION_KEY_MESSAGE                                        = "palmple_message";

    /**
     * Intent extra keys for request id, member id, password, user info, account info, terms type,
     * join type and transfer.
     */
    public static final String      STOVE_EXTRA_REQID									            = "stove_request_id";
    public static final String      STOVE_EXTRA_MEMBERID							                = "stove_member_id";
    public static final String      STOVE_EXTRA_PASSWD											    = "stove_password";

    public static final String      STOVE_EXTRA_USER_INFO							                = "stove_user_info";


    public static final String      STOVE_EXTRA_FB_ACC_INFO							            = "stove_fb_account_info";

    public static final String      STOVE_EXTRA_TERM_TYPE										    = "stove_term_type";

    public static final String      STOVE_EXTRA_JOIN_TYPE										    = "stove_join_type";

    public static final String      STOVE_EXTRA_TRANSTER										    = "stove_transfer";

    /**
     * Same string as the platform's standard configuration-changed broadcast action.
     */
    public static final String      STOVE_ACTION_CHANGED_CONFIGURATION                              = "android.intent.action.CONFIGURATION_CHANGED";

    /**
     * Terms screen mode: 1 for a new user, 2 for an existing user.
     */
    public static final int         STOVE_TERM_NEW_USER                                             = 1;
    public static final int         STOVE_TERM_EXIST_USER                                           = 2;

    /**
     * Update prompt type: 1 optional, 2 required.
     */
    public static final int         STOVE_UPDATE_TYPE_OPTIONAL                                      = 1;
    public static final int         STOVE_UPDATE_TYPE_REQUIRED                                      = 2;

    /**
     * The service extras below all start with "EXTRA:", which keeps them distinct from the stove_
     * extras above even when the suffixes look alike.
     */
    public static final String      EXTRA_NAME_SERVICE_RUNNING                             = "EXTRA:service_running";

    public static final String      EXTRA_NAME_SERVICE_ORDER_CONFIRM                       = "EXTRA:service_order_confirm";
    public static final String      EXTRA_NAME_SERVICE_HEART_BEAT                          = "EXTRA:service_heart_beat";

    /**
     * Billing extras pass item id, gift receiver number, nickname number, plugin mode and purchase
     * form to the purchase flow.
     */
    public static final String      EXTRA_NAME_BILLING_ITEMID                              = "EXTRA:billing_itemid";
    public static final String      EXTRA_NAME_BILLING_GIFT_R_NO                           = "EXTRA:billing_gift_rNo";
    public static final String      EXTRA_NAME_BILLING_NICKNAMENO                          = "EXTRA:billing_nicknameno";
    public static final String      EXTRA_NAME_BILLING_PLUGIN_MODE                         = "EXTRA:billing_pluginmode";
    public static final String      EXTRA_NAME_BILLING_PURCHASE_FORM                       = "EXTRA:billing_purchase_form";
}
