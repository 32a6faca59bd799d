/*
 * Holds the server base addresses for each environment and the mutable endpoints that the feed
 * code reads at request time. The mutable fields start on the QA set. QosHttpManager appends an
 * API name to QOS_API, so CreateFeed is posted to the QA feed base followed by "/v1/CreateFeed".
 */
package com.fenvozo.stovesdk.feed.network;

public class App {

    public static final String QOS_WEB_DEV = "http://dev-qos.playstove.com";
    public static final String QOS_WEB_QA = "http://qa-qos.playstove.com";
    public static final String QOS_WEB_SANDBOX = "http://sandbox-qos.playstove.com";
    public static final String QOS_WEB_LIVE = "http://qos.playstove.com";

    public static final String QOS_WEB_ROOT = "/feeds/";
    public static final String QOS_API_VERSION = "/v1/";

    public static final String QOS_API_DEV = "https://dev-apis.playstove.com/feed";
    public static final String QOS_API_QA = "https://qa-apis.playstove.com/feed";
    public static final String QOS_API_SANDBOX = "https://sandbox-apis.playstove.com/feed";
    public static final String QOS_API_LIVE = "https://apis.playstove.com/feed";

    public static String QOS_API = QOS_API_QA + QOS_API_VERSION; // QOS API Point URL
    public static String QOS_WEB_URL = QOS_WEB_QA + QOS_WEB_ROOT; // 웹 URL
    public static String QOS_WEB_DOMAIN = QOS_WEB_QA;
    /**
     * Built once when the class loads, so reassigning QOS_WEB_URL later does not change it; both
     * must be set together to switch environment.
     */
    public static String QOS_SEARCH_URL =  QOS_WEB_URL + "tags?query=";

    public static final String KEY_URL = "url";

    /**
     * Has no default value and stays null until it is assigned.
     */
    public static String PLAY_STOVE_API;
    public static String PLAY_STOVE_API_DEV = "https://dev-apis.playstove.com";
    public static String PLAY_STOVE_API_QA = "https://qa-apis.playstove.com";
    public static String PLAY_STOVE_API_SANDBOX = "https://sandbox-apis.playstove.com";
    public static String PLAY_STOVE_API_LIVE = "https://apis.playstove.com";
}
