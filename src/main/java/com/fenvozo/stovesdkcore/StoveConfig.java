/*
 * Holds SDK-wide settings: non-final static flags and client credentials that other code can
 * reassign at run time, plus fixed timeouts, a recent-account limit and a restore interval.
 */
package com.fenvozo.stovesdkcore;

public class StoveConfig {
    public static boolean STOVE_FLAG_SHOW_LOG = false;
    public static boolean STOVE_FLAG_HELP_LOG = false;
    public static boolean STOVE_FLAG_HEARTBEAT_TEST = false;
    public static String STOVE_CLIENT_ID  ="sdk_client";
    public static String STOVE_CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    public static final String STOVE_SDK_VERSION = "1.8.2.3";
    public static final String STOVE_FACEBOOK_VERSION = "4.18.0";
    public static final String STOVE_GOOGLE_SERVICE_VERSION = "10.2.1";
    public static final String STOVE_GCM_SENDERID = "YOUR_GCM_SENDER_ID";

    public static final int STOVE_CONNECTION_TIMEOUT = 10000;
    public static final int STOVE_SOCKET_TIMEOUT = 10000;
    public static final int STOVE_REQUEST_TIMEOUT = 5000;
    public static final int STOVE_RECENT_ACCOUNT_MAX = 3;

    /**
     * 3 * 60 * 1000 = 180000; the L suffix makes the product a long.
     */
    public static final long RESTORE_PURCHASE_TIME = 3 * 60 * 1000L;
}
