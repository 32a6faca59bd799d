/*
 * Persists the recent-login account list and the guest refresh token in a private
 * SharedPreferences file, encrypting each value with StoveSimpleCrypto before it is stored. The
 * account list is serialized to JSON through RecentLoginInfo and kept under a key suffixed with
 * the launching zone, so each zone has its own list, while the guest token key is shared across
 * zones. The public methods that encrypt or decrypt catch exceptions and report failure through a
 * false return or an empty result, while the private read and write helpers pass exceptions up to
 * them.
 */
package com.fenvozo.stovesdkcore.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.RecentLoginInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveSimpleCrypto;

import java.util.ArrayList;

/**
 * 스토브 최근,사용 계정 정보 저장 관리
 */
public class StoveLoginInfoManager {

    private static final String TAG = "StoveLoginInfoManager";

    private static final String PREFERENCES_NAME = "stoveSDK_login_info";

    private static SharedPreferences preferences = null;

    private static String KEY_LOGIN_INFO_LIST = "key_login_info_list";
    private static String KEY_GUEST_REFRESH_TOKEN = "key_guest_refresh_token";

    /**
     * The same seed encrypts and decrypts both stored values, so data written with one seed cannot
     * be read back with another.
     */
    private final static String CRYPTO_SEED_PASSWORD = "STOVE_PASSWORD_KEY_NONE";

    static{
        // Runs once when the class loads, so the zone read here fixes the list key for the life of
        // the process; a zone change afterwards still reads and writes the old key.
        KEY_LOGIN_INFO_LIST += "_" + OnlineSetting.getInstance().getLaunchingZone();
    }

    public static SharedPreferences getInstance(Context context){
        if(preferences == null){
            preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Serializes the whole RecentLoginInfo to JSON, encrypts it and overwrites the stored list in
     * one apply(); the list is never updated entry by entry.
     */
    private static void setSharedRecentLoginInfo(Context context, RecentLoginInfo recentLoginInfo) throws Exception {
        String loginToJson = StoveGson.gson.toJson(recentLoginInfo);
        loginToJson = StoveSimpleCrypto.encryptText(CRYPTO_SEED_PASSWORD, loginToJson);
        getInstance(context).edit().putString(KEY_LOGIN_INFO_LIST, loginToJson).apply();
    }

    /**
     * Returns a fresh RecentLoginInfo when nothing is stored; decryption or JSON errors are thrown
     * to the caller.
     */
    private static RecentLoginInfo getSharedRecentLoginInfo(Context context) throws Exception {
        RecentLoginInfo recentLoginInfo = new RecentLoginInfo();
        String loginInfo = getInstance(context).getString(KEY_LOGIN_INFO_LIST, "");
        if(!TextUtils.isEmpty(loginInfo)){
            loginInfo = StoveSimpleCrypto.decryptText(CRYPTO_SEED_PASSWORD, loginInfo);
            StoveLogger.i(TAG, "getRecentLoginInfo loginInfo : " + loginInfo);
            recentLoginInfo = StoveGson.gson.fromJson(loginInfo, RecentLoginInfo.class);
        }
        return recentLoginInfo;
    }

    /**
     * Moves the account to the end of the list: entries with the same member number are dropped
     * first, then if the list is already at STOVE_RECENT_ACCOUNT_MAX the oldest entry at index 0
     * is removed. For example, with a maximum of 3 and stored members [A, B, C], adding D gives
     * [B, C, D], while adding B gives [A, C, B]. Returns false if reading, encrypting or saving
     * throws.
     */
    public static boolean addRecentLoginInfo(Context context, AccountInfo accountInfo) {
        try {
            RecentLoginInfo recentLoginInfo = new RecentLoginInfo();
            ArrayList<AccountInfo> recentLoginInfoArrayList = getRecentLoginInfo(context);
            for(int i=0; i<recentLoginInfoArrayList.size(); i++){
                if(recentLoginInfoArrayList.get(i).getMember_no() == accountInfo.getMember_no()){
                    recentLoginInfoArrayList.remove(i);
                }
            }
            if(StoveConfig.STOVE_RECENT_ACCOUNT_MAX <= recentLoginInfoArrayList.size()){
                recentLoginInfoArrayList.remove(0);
            }
            recentLoginInfoArrayList.add(accountInfo);
            recentLoginInfo.setLoginList(recentLoginInfoArrayList);
            setSharedRecentLoginInfo(context, recentLoginInfo);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Yields an empty list when reading or decrypting fails, and otherwise the list held by the
     * stored RecentLoginInfo.
     */
    public static ArrayList<AccountInfo> getRecentLoginInfo(Context context){
        ArrayList<AccountInfo> recentLoginList = new ArrayList<>();
        try {
            RecentLoginInfo recentLoginInfo = getSharedRecentLoginInfo(context);
            recentLoginList = recentLoginInfo.getLoginList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recentLoginList;
    }

    /**
     * Removes only the first entry whose member number matches, saves the RecentLoginInfo that
     * list came from and returns true; returns false when no entry matches or an exception occurs.
     */
    public static boolean removeRecentLoginInfo(Context context, AccountInfo accountInfo) {
        RecentLoginInfo recentLoginInfo = new RecentLoginInfo();
        try {
            recentLoginInfo = getSharedRecentLoginInfo(context);
            ArrayList<AccountInfo> recentLoginList = recentLoginInfo.getLoginList();
            for(int i=0; i<recentLoginList.size(); i++){
                if(recentLoginList.get(i).getMember_no() == accountInfo.getMember_no()){
                    recentLoginList.remove(i);
                    setSharedRecentLoginInfo(context, recentLoginInfo);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean setGuestRefreshToken(Context context, String guestRefreshToken){
        // Logs only whether a token was given, not its value.
        StoveLogger.i(TAG, "setGuestRefreshToken : " + !TextUtils.isEmpty(guestRefreshToken));
        try {
            String encryptedToken = StoveSimpleCrypto.encryptText(CRYPTO_SEED_PASSWORD, guestRefreshToken);
            getInstance(context).edit().putString(KEY_GUEST_REFRESH_TOKEN, encryptedToken).apply();
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns "" when no token is stored or the stored one can't be decrypted.
     */
    public static String getGuestRefreshToken(Context context){
        String refreshToken = null;
        try {
            refreshToken = getInstance(context).getString(KEY_GUEST_REFRESH_TOKEN, "");
            if(!TextUtils.isEmpty(refreshToken)){
                refreshToken = StoveSimpleCrypto.decryptText(CRYPTO_SEED_PASSWORD, refreshToken);
            }
        }catch (Exception e){
            e.printStackTrace();
            refreshToken = "";
        }
        StoveLogger.i(TAG, "getGuestRefreshToken : " + !TextUtils.isEmpty(refreshToken));
        return refreshToken;
    }

    /**
     * Stores an empty string instead of removing the key; getGuestRefreshToken and existGuestInfo
     * both treat empty as no token.
     */
    public static void removeGuestRefreshToken(Context context){
        StoveLogger.i(TAG, "removeGuestRefreshToken ");
        getInstance(context).edit().putString(KEY_GUEST_REFRESH_TOKEN, "").apply();
    }

    /**
     * Checks the stored ciphertext without decrypting it, so it can report true in a case where
     * getGuestRefreshToken returns an empty string because decryption failed.
     */
    public static boolean existGuestInfo(Context context){
        String refreshToken = getInstance(context).getString(KEY_GUEST_REFRESH_TOKEN, "");
        StoveLogger.i(TAG, "existGuestInfo : " + !TextUtils.isEmpty(refreshToken));
        return !TextUtils.isEmpty(refreshToken);
    }
}
