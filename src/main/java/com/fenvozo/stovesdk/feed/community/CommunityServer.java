/*
 * Constants shared by the community network code: the upload timeout, error strings, the reply's
 * return-code value and key names, and endpoint names. getUrl joins a root path and an endpoint
 * name onto App.PLAY_STOVE_API.
 */
package com.fenvozo.stovesdk.feed.community;

import com.fenvozo.stovesdk.feed.network.App;

public class CommunityServer {

    /*
 * feed / community
 * */
    public static final int RESPONSE_TIME_OUT = 15000;

    public static final String ERROR_NEGATIVE_TIME = "ERROR - negative time";
    /**
     * Passed as the error object to onCommonError when a token call gets a null reply.
     */
    public static final String ERROR_EMPTY_RESPONSE = "ERROR - empty response";
    public static final String ERROR_EMPTY_ACCESS_TOKEN = "ERROR - empty access token";
    public static final String ERROR_EMPTY_REFRESH_TOKEN = "ERROR - empty refresh token";
    /**
     * Passed to onCommonError when Gson maps a token reply to null.
     */
    public static final String ERROR_INVALID_RESPONSE = "ERROR - invalid reposne";

    /**
     * The return_code value that marks success. CommunityNetwork treats any other value as a
     * server error.
     */
    public static final int CODE_SUCCESS = 0;
    public static final String KEY_RETURN_CODE = "return_code";
    public static final String KEY_RETURN_CONTEXT = "context";
    public static final String KEY_RETURN_MESSAGE = "return_message";

    public static final String API_ROOT_GAMEINFO = "/gameinfo";

    public static final String API_MEDIA_PREVIEW = "MediaPreview";
    public static final String API_URL_PREVIEW = "UrlPreview";

    public static final String API_GET_FEED_ACCESS_TOKEN = "GetFeedAccessToken";
    public static final String OLD_API_GET_FEED_ACCESS_TOKEN = "GetFeedAccessToken";

    public static final String API_CREATE_FEED = "CreateFeed";
    public static final String API_CREATE_FEED_IMAGE = "CreateFeedImage";
    public static final String API_UPDATE_FEED = "UpdateFeed";
    public static final String API_TAG_GROUP_LIST = "TagGroupList";
    public static final String API_RECOMMEDND_TAG_LIST = "RecommendTagList";
    public static final String API_TAG_GROUP_INFO = "TagGroupInfo";
    public static final String API_FEED_INFO = "FeedInfo";

    public static final String API_GET_ONLINE_ACCESS_TOKEN = "GetOnlineAccessToken";
    public static final String API_GET_RE_ONLINE_ACCESS_TOKEN = "GetReOnlineAccessToken";
    public static final String API_CREATE_FEED_MEDIA = "CreateFeedMedia";
    public static final String API_CREATE_CHARACTER_IMAGE = "CreateCharacterImage";
    public static final String API_REMOVE_FEED_MEDIA = "RemoveFeedMedia";

    /**
     * Concatenates base, root, "/v1/" and endpoint name. For example, API_ROOT_GAMEINFO with
     * API_CREATE_CHARACTER_IMAGE gives PLAY_STOVE_API followed by
     * "/gameinfo/v1/CreateCharacterImage".
     */
    public static String getUrl(String type, String api) {
        return App.PLAY_STOVE_API + type + "/v1/" + api;
    }
}
