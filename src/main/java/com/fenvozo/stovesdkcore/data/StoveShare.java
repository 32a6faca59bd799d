/*
 * Stores SDK settings and session values in the private "StoveSDK" SharedPreferences file: login
 * and access tokens, login type, push and advertising identifiers, billing key, referrer and crash
 * text, plus raw JSON strings passed in by callers. Two structures are kept as encoded text: a
 * per-member list of pending purchase restore entries saved as a JSON object with a "restore"
 * array, and a slash-separated table of popup notices recording which notice was shown to which
 * member on which day. Both use Stove.getMemberNo() to separate members, so that member must be
 * set before either is read or written. Permission flags go to a separate preferences file.
 */
package com.fenvozo.stovesdkcore.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * stove sdk preference
 */
public class StoveShare {

    private static final String TAG = "StoveShare";

    private static final String PREFERENCES_NAME = "StoveSDK";
    private static final String KEY_GCM_REGISTRATION_ID = "key_gcm_registration_id";
    private static final String KEY_LOGIN_REFRESH_TOKEN = "key_login_refresh_token";
    private static final String KEY_LOGIN_TYPE = "key_login_type";
    private static final String KEY_REFERRER_INFO = "key_referrer_info";
    private static final String KEY_UNCAUGHT_EXCEPTION = "key_uncaught_exception";
    private static final String KEY_INAPPBILLINGKEY = "key_inappbillingkey";

    private static final String KEY_POPUP_NOTICELIST_INFO = "key_popup_noticelist_info";
    private static final String KEY_POPUP_NOTICELIST_USER_INFO = "key_popup_noticelist_user_info";

    private static final String KEY_AUTO_LOGIN_YN = "key_auto_login_yn";

    private static final String KEY_PUSH_EXPOSURE_TYPE = "key_push_exposure_type";
    private static final String KEY_ADVERTISING_ID = "key_advertising_id";
    private static final String KEY_ACCESS_TOKEN = "key_access_token";
    private static final String KEY_ACCESS_TOKEN_EXPIRE_TIME = "key_access_token_expire_time";
    private static final String KEY_AUTOLOGIN_SMS = "key_autologin_sms";

    private static final String PERMISSION_PREF_NAME = "StoveSDK_Permission";

    /**
     * Set lazily by getInstance from the first Context given; the popup notice methods open the
     * same file by name instead.
     */
    private static SharedPreferences preferences = null;
    private static final String KEY_GDS_INFO = "key_gds_info";

    private static final String KEY_CROSS_PROMOTION = "key_cross_promotion";

    private static final String KEY_ORDER_CONFIRM = "key_order_confirm";

    private static Context mainContext = null;

    public static SharedPreferences getInstance(Context context)
    {
        if(preferences == null)
        {
            preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }

        return preferences;
    }

    /**
     * Keeps only the first Context passed; later calls leave it unchanged.
     */
    public static void setMainContext(Context context)
    {
        if(mainContext == null)
        {
            mainContext = context;
        }
    }

    /**
     * A null argument is ignored, leaving any previously stored value in place.
     */
    public static void setGdsInfo(Context context, JSONObject gdsInfo) {
        if(gdsInfo != null)
            getInstance(context).edit().putString(KEY_GDS_INFO, gdsInfo.toString()).apply();
    }

    public static String getGdsInfo(Context context) {
        return getInstance(context).getString(KEY_GDS_INFO, "");
    }

    public static void setAutoLogin(Context context, boolean isAutoLogin) {
        getInstance(context).edit().putBoolean(KEY_AUTO_LOGIN_YN, isAutoLogin).apply();
    }

    public static void setPushExposureType(Context context, String exposureType) {
        getInstance(context).edit().putString(KEY_PUSH_EXPOSURE_TYPE, exposureType).apply();
    }

    /**
     * Falls back to "INDIVIDUAL" when no type has been stored.
     */
    public static String getPushExposureType(Context context) {
        return getInstance(context).getString(KEY_PUSH_EXPOSURE_TYPE, "INDIVIDUAL");
    }

    public static void setAdvertisingId(Context context, String advertisingId) {
        getInstance(context).edit().putString(KEY_ADVERTISING_ID, advertisingId).apply();
    }

    public static String getAdvertisingId(Context context) {
        return getInstance(context).getString(KEY_ADVERTISING_ID, "");
    }

    public static void setAccessToken(Context context, String accessToken){
        getInstance(context).edit().putString(KEY_ACCESS_TOKEN, accessToken).apply();
    }

    /**
     * Returns null when no token has been stored.
     */
    public static String getAccessToken(Context context){
        return getInstance(context).getString(KEY_ACCESS_TOKEN, null);
    }

    public static void setAccessTokenExpireTime(Context context, long ms){
        getInstance(context).edit().putLong(KEY_ACCESS_TOKEN_EXPIRE_TIME, ms).apply();
    }

    /**
     * Returns 0 when no expiry has been saved.
     */
    public static long getAccessTokenExpireTime(Context context){
        return getInstance(context).getLong(KEY_ACCESS_TOKEN_EXPIRE_TIME, 0);
    }

    public static void setSmsAutoLoginFlag(Context context, boolean isShown){
        getInstance(context).edit().putBoolean(KEY_AUTOLOGIN_SMS, isShown).apply();
    }

    public static boolean getSmsAutoLoginFlag(Context context){
        return getInstance(context).getBoolean(KEY_AUTOLOGIN_SMS, false);
    }

    public static void setLoginRefreshToken(Context context, String refreshToken){
        getInstance(context).edit().putString(KEY_LOGIN_REFRESH_TOKEN, refreshToken).apply();
    }

    public static void setLoginType(Context context, int type){
        getInstance(context).edit().putInt(KEY_LOGIN_TYPE, type).apply();
    }

    /**
     * Returns 1 when no type has been stored.
     */
    public static int getLoginType(Context context){
        return getInstance(context).getInt(KEY_LOGIN_TYPE, 1);
    }

    public static String getLoginRefreshToken(Context context){
        return getInstance(context).getString(KEY_LOGIN_REFRESH_TOKEN, null);
    }

    /**
     * Each permission name becomes its own boolean key in the StoveSDK_Permission file; this
     * method writes only true, and empty names are skipped.
     */
    public static void setPermissionChecked(Context context, String permission) {
        if(!TextUtils.isEmpty(permission)) {
            SharedPreferences preferences = context.getSharedPreferences(PERMISSION_PREF_NAME, Context.MODE_PRIVATE);
            preferences.edit().putBoolean(permission, true).apply();
        }
    }

    /**
     * False for any permission never passed to setPermissionChecked.
     */
    public static boolean isPermissionChecked(Context context, String permission) {
        SharedPreferences preferences = context.getSharedPreferences(PERMISSION_PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(permission, false);
    }

    /**
     * Stamps the entity with the current time (changing the caller's object), appends its JSON
     * form to the "restore" array stored for the current member, creating the object or array if
     * missing, and writes the whole object back. Existing orderIds are not checked, so the same
     * order can be stored twice; removePurchaseRestoreInfo drops every copy. A JSONException
     * leaves the stored value unchanged.
     */
    public static void addPurchaseRestoreInfo(Context context, OrderRestoreInfoEntity orderRestoreInfoEntity)
    {
        StoveLogger.i(TAG, "addPurchaseRestoreInfo()");

        // The key is the constant followed by the member number, so each member has a separate
        // restore list.
        String restoreKey = KEY_ORDER_CONFIRM + Stove.getMemberNo();
        orderRestoreInfoEntity.setPurchaseTimestamp(System.currentTimeMillis());

        try
        {
            JSONObject orderRestoreList = getOrderRestoreJson(context);

            if(orderRestoreList == null)
            {
                orderRestoreList = new JSONObject();
            }

            JSONArray inRestoreArray = orderRestoreList.optJSONArray("restore");
            JSONObject jsonObj = new JSONObject(StoveGson.gson.toJson(orderRestoreInfoEntity));

            if(inRestoreArray != null)
            {
                inRestoreArray.put(jsonObj);
            }
            else
            {
                JSONArray outArray = new JSONArray();
                outArray.put(jsonObj);
                orderRestoreList.put("restore", outArray);
            }

            StoveLogger.i(TAG, "addPurchaseRestoreInfo : " +orderRestoreList.toString());
            getInstance(context).edit().putString(restoreKey, orderRestoreList.toString()).apply();
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing is stored for the current member or when the stored text is not
     * valid JSON.
     */
    public static JSONObject getOrderRestoreJson(Context context)
    {
        JSONObject orderReStoreListObject = null;
        StoveLogger.i(TAG, "getOrderRestoreJson()");
        String restoreKey = KEY_ORDER_CONFIRM + Stove.getMemberNo();
        String settingJson = getInstance(context).getString(restoreKey, null);

        if(!StoveUtils.isNull(settingJson))
        {
            try
            {
                orderReStoreListObject = new JSONObject(settingJson);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            StoveLogger.i(TAG, "getOrderRestoreJson : "+orderReStoreListObject);
        }

        return orderReStoreListObject;
    }

    /**
     * Returns null rather than an empty list when there is no stored object, no "restore" array or
     * an empty array, or when any single entry fails to parse; in that last case entries parsed
     * before the failure are discarded too.
     */
    public static ArrayList<OrderRestoreInfoEntity> getPurchaseRestoreInfoList(Context context)
    {
        ArrayList<OrderRestoreInfoEntity> orderRestoreInfoEntities = null;
        StoveLogger.i(TAG, "getPurchaseRestoreInfoList()");
        JSONObject orderRestoreList = getOrderRestoreJson(context);
        int restoreCount = 0;

        if(orderRestoreList == null)
        {
            StoveLogger.i(TAG, "getPurchaseRestoreInfoList() - orderRestoreList is null");
            return null;
        }

        JSONArray restoreArray = orderRestoreList.optJSONArray("restore");

        if(restoreArray == null)
        {
            StoveLogger.i(TAG, "getPurchaseRestoreInfoList() - restoreList is null");
            return null;
        }

        restoreCount = restoreArray.length();

        if(restoreCount == 0)
        {
            StoveLogger.i(TAG, "getPurchaseRestoreInfoList() - restoreCount is zero");
            return null;
        }

        orderRestoreInfoEntities = new ArrayList<OrderRestoreInfoEntity>();

        for (int i = 0; i < restoreCount; i++)
        {
            JSONObject settingObj;

            try
            {
                settingObj = restoreArray.getJSONObject(i);
                orderRestoreInfoEntities.add(StoveGson.gson.fromJson(settingObj.toString(), OrderRestoreInfoEntity.class));
            }
            catch (JsonSyntaxException e)
            {
                e.printStackTrace();
                return null;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                return null;
            }
        }

        return orderRestoreInfoEntities;
    }

    /**
     * Passing "all" clears the current member's list. Otherwise rebuilds the array from the parsed
     * entries minus every one whose orderId equals the argument, then saves it, or clears the key
     * when nothing remains. orderId and each stored orderId must be non-null because equals is
     * called on them. For example, entries with orderIds [a, b, a] and argument a leave [b].
     */
    public synchronized static void removePurchaseRestoreInfo(Context context, String orderId)
    {
        StoveLogger.i(TAG, "removePurchaseRestoreInfo()");
        String restoreKey = KEY_ORDER_CONFIRM + Stove.getMemberNo();

        if (orderId.equals("all"))
        {
            // Writing null through the editor removes the key, which getOrderRestoreJson then
            // reads as no data.
            getInstance(context).edit().putString(restoreKey, null).apply();
            return;
        }

        ArrayList<OrderRestoreInfoEntity> orderRestoreInfoEntities = getPurchaseRestoreInfoList(context);
        JSONObject orderReStoreListObject = new JSONObject();
        JSONArray orderReStoreArray = new JSONArray();

        // When nothing is stored or the list cannot be read, the stored value is left as it is.
        if(orderRestoreInfoEntities == null || orderRestoreInfoEntities.size() == 0)
        {
            return;
        }

        for (OrderRestoreInfoEntity orderRestoreInfoEntity : orderRestoreInfoEntities)
        {
            if(!orderRestoreInfoEntity.getOrderId().equals(orderId))
            {
                JSONObject settingObj = null;

                try
                {
                    settingObj = new JSONObject(StoveGson.gson.toJson(orderRestoreInfoEntity));
                    orderReStoreArray.put(settingObj);
                }
                catch (JSONException e)
                {
                    // An entry that fails to convert is dropped from the rebuilt list rather than
                    // aborting the removal.
                    e.printStackTrace();
                }
            }
        }

        if(orderReStoreArray.length() == 0)
        {
            getInstance(context).edit().putString(restoreKey, null).apply();
        }
        else
        {
            try
            {
                orderReStoreListObject.put("restore", orderReStoreArray);
                getInstance(context).edit().putString(restoreKey, orderReStoreListObject.toString()).apply();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                // If the final object cannot be built, the member's list is cleared rather than
                // kept.
                getInstance(context).edit().putString(restoreKey, null).apply();
            }
        }
    }

    /**
     * Removes the key, so getLoginRefreshToken returns null afterwards.
     */
    public static void removeLoginRefreshToken(Context context){
        getInstance(context).edit().remove(KEY_LOGIN_REFRESH_TOKEN).apply();
    }

    public static void removeUncaughtInfo(Context context)
    {
        getInstance(context).edit().remove(KEY_UNCAUGHT_EXCEPTION).apply();
    }

    public static void setGCMRegID(Context context, String id){
        getInstance(context).edit().putString(KEY_GCM_REGISTRATION_ID, id).apply();
    }

    public static String getGCMRegID(Context context){
        return getInstance(context).getString(KEY_GCM_REGISTRATION_ID, null);
    }

    public static void setReferrerInfo(Context context, String referrerInfo){
        getInstance(context).edit().putString(KEY_REFERRER_INFO, referrerInfo).apply();
    }

    public static String getReferrerInfo(Context context){
        return getInstance(context).getString(KEY_REFERRER_INFO, null);
    }

    public static void setUncaughtInfo(Context context, String exception){
        getInstance(context).edit().putString(KEY_UNCAUGHT_EXCEPTION, exception).apply();
    }

    public static String getUncaughtInfo(Context context){
        return getInstance(context).getString(KEY_UNCAUGHT_EXCEPTION, null);
    }

    public static void setInAppBillingKey(Context context, String key){
        getInstance(context).edit().putString(KEY_INAPPBILLINGKEY, key).apply();
    }

    public static String getInAppBillingKey(Context context){
        return getInstance(context).getString(KEY_INAPPBILLINGKEY, null);
    }

    /**
     * Returns false only when the table has an entry whose id part equals the notice id with the
     * member number appended and whose date part equals today, meaning the notice was already
     * recorded today for this member; otherwise returns true. For example, after
     * setPopupNoticeTime for notice N1 and member 100, the table starts with "N1100_<today>", and
     * a check for N1 by the same member that day returns false.
     */
    public static boolean checkPopupNoticeList(Context context, String id) {
        id+=String.valueOf(Stove.getMemberNo());

        String noticeListTime = getPopupNoticeListTable(context);

        if(noticeListTime != null)
        {
            String[] entries = noticeListTime.split("/");

            // An empty stored table splits into a single empty entry, which is skipped here.
            if(entries.length > 0 && !entries[0].equals(""))
            {
                for (int i = 0; i < entries.length; i++)
                {
                    String[] entryParts = entries[i].split("_");
                    String noticeId = entryParts[0];
                    String time = entryParts[1];
                    if(noticeId.equals(id) && getCurrentDate().equals(time))
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds a digit string from Calendar's year, month and day fields in the default time zone;
     * it is compared only with strings made by this same method, so entries from an earlier day no
     * longer match.
     */
    private static String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        return String.format("%04d%02d%02d",c.get(Calendar.YEAR),c.get(Calendar.MONTH), c.get(Calendar.DATE));
    }

    /**
     * Reads the table directly from the StoveSDK file, the same file getInstance opens.
     */
    public static String getPopupNoticeListTable(Context context) {
        SharedPreferences pf = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return pf.getString(KEY_POPUP_NOTICELIST_INFO, null);
    }

    /**
     * Keeps only entries dated today and writes them, each followed by "/", under
     * KEY_POPUP_NOTICELIST_USER_INFO; an empty string is written when none qualify. Returns
     * without writing when the table is null or empty.
     */
    public static void initPopupNoticeListInfo(Context context) {
        String noticelist = "";
        String noticeListTime = getPopupNoticeListTable(context);
        if(noticeListTime == null || noticeListTime.equals(""))
            return;

        String[] entries = noticeListTime.split("/");

        if(entries.length > 0)
        {
            for (int i = 0; i < entries.length; i++)
            {
                String[] entryParts = entries[i].split("_");
                String time = entryParts[1];
                if(getCurrentDate().equals(time))
                    noticelist += entries[i]+"/";
            }
            SharedPreferences pf = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pf.edit();
            editor.putString(KEY_POPUP_NOTICELIST_USER_INFO, noticelist);
            editor.apply();
        }
    }

    /**
     * Prepends a new "<id><memberNo>_<date>" entry so the newest comes first; earlier entries,
     * including those for the same notice, are kept.
     */
    public static void setPopupNoticeTime(Context context, String id) {
        String noticeListTime = "";
        String currentDate = getCurrentDate();
        String oldNoticeListTime = getPopupNoticeListTable(context);
        if(oldNoticeListTime == null)
            noticeListTime = id + Stove.getMemberNo() +"_"+currentDate;
        else
            noticeListTime = id + Stove.getMemberNo() + "_" + currentDate + "/" + oldNoticeListTime;

        SharedPreferences pf = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pf.edit();
        editor.putString(KEY_POPUP_NOTICELIST_INFO, noticeListTime);
        editor.apply();
    }

    /**
     * Stores the caller's string as given, without parsing; getCrossPromotionResult returns null
     * when nothing has been stored.
     */
    public static void setCrossPromotionResult(Context context, String jsonResult){
        getInstance(context).edit().putString(KEY_CROSS_PROMOTION, jsonResult).apply();
    }

    public static String getCrossPromotionResult(Context context){
        return getInstance(context).getString(KEY_CROSS_PROMOTION, null);
    }
}
