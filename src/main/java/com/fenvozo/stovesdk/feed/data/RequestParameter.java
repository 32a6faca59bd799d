/*
 * Defines the JSON key names that feed requests use and builds small request bodies from them.
 * Each builder creates a new JSONObject and fills one or two keys from the feed utilities or its
 * arguments. A JSONException is logged rather than thrown, so the caller still gets an object
 * back, possibly missing keys.
 */
package com.fenvozo.stovesdk.feed.data;

import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestParameter {

    private static final String TAG = RequestParameter.class.getSimpleName();

    public static final String READ_TAG = "tag";
    public static final String MEDIA_TYPE = "media_type";
    public static final String MEDIA_NO = "media_no";
    public static final String MEDIA_FILE = "media_file";
    public static final String MEDIA_FILE_SIZE = "media_file_size";
    /**
     * QosHttpManager.requestMultipart reads this key from the parameter map as the local image
     * path and removes it before sending, so it never goes out as a text field.
     */
    public static final String IMAGE = "image";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String MOBILE_ACCESS_TOKEN = "mobile_access_token";

    public static final String NICKNAME_NO = "nickname_no";
    public static final String FIRST_PAGE = "first_page";
    public static final String BOARD_KEY = "board_key";
    public static final String MEMBER_NO = "member_no";
    public static final String GAME_ID = "game_id";
    public static final String GAME_NO = "game_no";
    public static final String PROFILE_IMG = "profile_img";
    public static final String CONTENT = "content";
    public static final String META_CONTENT = "meta_content";
    public static final String TEMP_CARD_NO = "temp_card_no";
    public static final String CARD_NO = "card_no";
    public static final String TITLE = "title";
    public static final String REG_TYPE = "reg_type";

    /**
     * 접속게임 번호를 JSON 포맷으로 작성
     */
    public static JSONObject getGameNo() {

        // Putting a null game number removes the key instead of storing null, so the result is
        // then an empty object.
        String gameNo = QosFeedUtils.getGameNo();

        JSONObject param = new JSONObject();
        try {
            param.put(GAME_NO, gameNo);
        } catch (JSONException e) {
            StoveLogger.e(TAG, "", e);
        }

        return param;
    }

    /**
     * member_no를 JSON 포맷으로 작성
     */
    public static JSONObject getMemberNo(){

        long memberNo = QosFeedUtils.getMemberNo();

        JSONObject param = new JSONObject();
        try {
            // The value is boxed as a Long, so it goes into the JSON as a number, not a string.
            param.put(RequestParameter.MEMBER_NO, new Long(memberNo));
        } catch (JSONException e) {
            StoveLogger.e(TAG, "", e);
        }

        return param;
    }

    /**
     * access , refresh token을 JSON 포맷으로 작성
     */
    public static JSONObject getRefreshAccessToken(String accessToken, String refreshToken) {
        JSONObject param = new JSONObject();

        try {
            // A null token is dropped by put instead of being written, so the body then lacks that
            // key.
            param.put(RequestParameter.ACCESS_TOKEN, accessToken);
            param.put(RequestParameter.REFRESH_TOKEN, refreshToken);
        } catch (JSONException e) {
            StoveLogger.e(TAG, "", e);
        }
        return param;
    }
}
