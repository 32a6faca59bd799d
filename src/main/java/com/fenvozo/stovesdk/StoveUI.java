/*
 * Defines int codes that label SDK screens and flows, such as terms, login, purchase, settings,
 * SNS sharing and file attach, plus one String constant. Every field is a static final
 * compile-time constant, and the class holds no state or behaviour of its own.
 */
package com.fenvozo.stovesdk;

public class StoveUI {

    /**
     * The codes are not contiguous: they fall in groups around 0 to 30, 98 to 99, 123 to 124, 200
     * to 202 and 300 to 301.
     */
    public static final int SUI_START = 0;
    public final static int SUI_TERMS = 1;
    public final static int SUI_TERMS_DETAIL = 2;
    public final static int SUI_LOGIN = 3;
    public final static int SUI_JOIN = 4;
    public final static int SUI_BAN = 5;
    public final static int SUI_NOTICE = 6;
    public final static int SUI_UPDATE = 7;
    public final static int SUI_FIND_PASSWORD = 8;
    public final static int SUI_PURCHASE_GOOGLE = 9;
    public final static int SUI_PURCHASE_TSTORE = 11;
    public final static int SUI_PURCHASE_MYCARD = 12;
    public final static int SUI_LAUNCHUI = 13;
    public final static int SUI_SETTING = 14;
    public final static int SUI_ACCOUNT_MANAGEMENT = 15;
    public final static int SUI_RESET_PASSWORD = 16;
    public final static int SUI_TERMS_IN_SETTING = 17;
    public final static int SUI_SMALL_WEBVIEW = 18;

    public final static int SUI_SMS_AGREE = 20;
    public final static int SUI_SMS_AGREE_GUEST = 21;
    public final static int SUI_AGREE_REGISTER = 22;

    public final static int SUI_FACEBOOK_FRIEND_LIST = 123;
    public final static int SUI_FACEBOOK_INVITE = 124;

    public final static int SUI_CHANGE_PWD = 26;

    /**
     * Has the same value, 22, as SUI_AGREE_REGISTER, so any comparison by value treats the two
     * codes as one.
     */
    public final static int SUI_TERMS_GUEST = 22;
    public final static int SUI_TERMS_JOIN = 25;
    public final static int SUI_TERMS_SNS = 24;

    public static final int SUI_UNREGISTER_CANCEL = 30;

	
	public static final int SUI_PERMISSION = 98;
    public static final int SUI_SLEEP = 99;

    public static final int SUI_PUSH_INFO = 301;

    public static final int SUI_FILE_ATTACH = 300;
	
    public static final int SUI_SNS_SHARE_GOOGLE_URL = 200;
    public static final int SUI_SNS_SHARE_FACEBOOK_URL = 201;
    public static final int SUI_SNS_SHARE_FACEBOOK_IMG = 202;

    /**
     * The only String constant here; every other field is an int code.
     */
    public static final String SUI_NUMBER = "PalmpleUI_Number";
}
