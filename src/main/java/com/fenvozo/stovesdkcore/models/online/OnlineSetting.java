/*
 * Loads a remote configuration and serves it through a process-wide instance. loadSetting stores
 * the context, builds two URL templates from the stove.server system property and starts an
 * AsyncTask. The background step fetches the config for the current app version and falls back to
 * the 0.0.0 config on 403 or 404. It then parses the JSON into SettingInfo with StoveGson and
 * validates the result before reporting 0 or an error code to the callback. The getters read the
 * shared settingInfo field and return fixed defaults while it is null, so they should be read only
 * after the callback has fired.
 */
package com.fenvozo.stovesdkcore.models.online;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.network.StoveHttpResponse;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.HashMap;

public class OnlineSetting implements OnlineSettingInterface {
    private final String TAG = "OnlineSetting";
    /**
     * Set lazily by getInstance; the public constructor still lets other code create separate
     * instances that do not share this state.
     */
    private static OnlineSetting instance;

    /**
     * Each key constant below holds a string identical to its own name.
     */
    public static final String STOVE_SOCIAL_TYPE = "STOVE_SOCIAL_TYPE";

    public static final String SHOW_MYCARD_ERROR_DIALOG_BY_STOVE = "SHOW_MYCARD_ERROR_DIALOG_BY_STOVE";

    public static final String COMMUNITY_API_ONLINE_ACCESSTOKEN_URL = "COMMUNITY_API_ONLINE_ACCESSTOKEN_URL";
    public static final String COMMUNITY_API_REONLINE_ACCESSTOKEN_URL = "COMMUNITY_API_REONLINE_ACCESSTOKEN_URL";
    public static final String COMMUNITY_EXPIRE_MINUTE = "COMMUNITY_EXPIRE_MINUTE";
    public static final String COMMUNITY_DELAY_TIME = "COMMUNITY_DELAY_TIME";
    public static final String COMMUNITY_ALLOWED_HOST = "COMMUNITY_ALLOWED_HOST";
    public static final String COMMUNITY_HOME_URL = "COMMUNITY_HOME_URL";
    public static final String COMMUNITY_GUEST_BOOK_URL = "COMMUNITY_GUEST_BOOK_URL";
    public static final String COMMUNITY_WRITE_URL = "COMMUNITY_WRITE_URL";
    public static final String COMMUNITY_IMAGE_QUALITY = "COMMUNITY_IMAGE_QUALITY";
    public static final String COMMUNITY_API_CREATE_MEDIA_URL = "COMMUNITY_API_CREATE_MEDIA_URL";
    public static final String COMMUNITY_API_URL = "COMMUNITY_API_URL";
    public static final String COMMUNITY_CLOSE_BUTTON_POSITION = "COMMUNITY_CLOSE_BUTTON_POSITION";
    public static final String COMMUNITY_CACHE_MODE = "COMMUNITY_CACHE_MODE";
    public static final String CREATE_CHARACTER_IMAGE_URL = "CREATE_CHARACTER_IMAGE_URL";
    public static final String COMMUNITY_WEB_COOKIE_HOST_LIST = "COMMUNITY_WEB_COOKIE_HOST_LIST";
    public static final String COMMUNITY_SCHEMES_LIST = "COMMUNITY_SCHEMES_LIST";
    public static final String MYCARD_PAY_URL = "MYCARD_PAY_URL";
    public static final String GDS_URL = "GDS_URL";

    /**
     * Both templates are filled in by loadSetting before the loader starts, and doInBackground
     * formats them, so loadSetting must run before any fetch.
     */
    private String STOVE_CDN_URL;
    private String STOVE_CDN_URL_RETRY;
    /**
     * Written by the background task and read by the getters. It is null before loading, after an
     * exception, and when GAME_INFO or STOVE_INFO is missing.
     */
    private SettingInfo settingInfo;
    /**
     * The context from the latest loadSetting call, which the loader uses for the package name,
     * the app version and shared storage.
     */
    private Context ctx;

    public OnlineSetting() {
    }

    /**
     * Creates the instance on the first call; both the static synchronized method and the inner
     * block lock on OnlineSetting.class.
     */
    public static synchronized OnlineSetting getInstance() {
        if (instance == null) {
            synchronized (OnlineSetting.class) {
                if (instance == null) {
                    instance = new OnlineSetting();
                }
            }
        }
        return instance;
    }

    /**
     * 온라인 세팅을 불러온다.
     *
     * @param ctx      context
     * @param callback OnOnlineSettingCallback
     */
    public void loadSetting(final Context ctx, OnOnlineSettingCallback callback) {
        StoveLogger.i(TAG, "OnlineSetting Init");
        this.ctx = ctx;
        // -Dstove.server=http://host:port loads the config from that server instead of the CDN.
        String cdn = System.getProperty("stove.server", "https://static.cdn.example");
        // The first template takes the package name, then the app version, giving
        // /sdkconfig/<package>/<version>/sdkconfig.json. The retry template pins the version to
        // 0.0.0 and takes only the package name.
        STOVE_CDN_URL = cdn + "/sdkconfig/%s/%s/sdkconfig.json";
        STOVE_CDN_URL_RETRY = cdn + "/sdkconfig/%s/0.0.0/sdkconfig.json";

        OnlineSettingLoader loader = new OnlineSettingLoader(callback);
        // Returns at once; the outcome arrives later through the callback.
        loader.execute();
    }

    public SettingInfo getSettingInfo() {
        return settingInfo;
    }

    /**
     * The callback is invoked from doInBackground, so it runs on the background thread, not the UI
     * thread.
     */
    private class OnlineSettingLoader extends AsyncTask<Void, Void, Void> {
        private OnOnlineSettingCallback onlineSettingCallback;

        OnlineSettingLoader(OnOnlineSettingCallback onlineSettingCallback) {
            this.onlineSettingCallback = onlineSettingCallback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A failure to read or store the advertising ID is swallowed, so the config fetch
            // still proceeds.
            try {
                StoveShare.setAdvertisingId(ctx, StoveUtils.getAdvertisingId(ctx));
            } catch (Exception ignored) {
            }
            StoveUrlRequest urlRequest = new StoveUrlRequest();
            try {
                StoveHttpResponse response = urlRequest.sendGet(ctx, String.format(STOVE_CDN_URL, ctx.getPackageName(), StoveUtils.getAppVersion(ctx)));
                StoveLogger.d(TAG, "Initialize-OnlineSetting ReturnCode : " + response.getReturnCode());
                // Only 200 leads to parsing; 403 and 404 trigger one retry with the 0.0.0
                // template; any other code goes to the callback unchanged, together with the
                // response message.
                switch (response.getReturnCode()) {
                    case 200:
                        settingInfo = StoveGson.gson.fromJson(response.getReturnMessage(), SettingInfo.class);
                        checkOnlineSettingValue(settingInfo, onlineSettingCallback);
                        break;
                    case 403:
                    case 404:
                        // no config for this app version; fall back to the default one
                        response = urlRequest.sendGet(ctx, String.format(STOVE_CDN_URL_RETRY, ctx.getPackageName()));
                        if (response.getReturnCode() == 200) {
                            StoveToast.showDevToast(ctx, "Initialize-OnlineSetting", response.getReturnCode(), " loaded " + "0.0.0");
                            settingInfo = StoveGson.gson.fromJson(response.getReturnMessage(), SettingInfo.class);
                            checkOnlineSettingValue(settingInfo, onlineSettingCallback);
                        } else {
                            // The code and message are joined without a separator, e.g. 500 and
                            // "Server Error" give "500Server Error".
                            onlineSettingCallback.onComplete(39999, response.getReturnCode() + response.getReturnMessage());
                        }
                        break;
                    default:
                        onlineSettingCallback.onComplete(response.getReturnCode(), response.getReturnMessage());
                        break;
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                settingInfo = null;
                onlineSettingCallback.onComplete(39999, e.toString());
            } catch (Exception e) {
                e.printStackTrace();
                settingInfo = null;
                onlineSettingCallback.onComplete(39999, e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after the background step, whatever the load result; it
            // requests GDS info only if StoveShare already holds some.
            if (!TextUtils.isEmpty(StoveShare.getGdsInfo(ctx))) {
                StoveUtils.requestGdsInfo(ctx);
            }
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each reporting 39999 with a
     * message. A missing GAME_INFO or STOVE_INFO also clears settingInfo; the later failures leave
     * the parsed object in place.
     */
    private void checkOnlineSettingValue(SettingInfo settingInfo, OnOnlineSettingCallback callback) {

        if (settingInfo.getGAME_INFO() == null) {
            this.settingInfo = null;
            callback.onComplete(39999, "GAMEINFO is missing. check online setting.");
            return;
        } else if (settingInfo.getSTOVE_INFO() == null) {
            this.settingInfo = null;
            callback.onComplete(39999, "STOVE_INFO is missing. check online setting.");
            return;
        } else if (StoveUtils.isNull(settingInfo.getGAME_INFO().getSTOVE_GAME_ID())) {
            callback.onComplete(39999, "STOVE_GAME_ID is empty. check online setting.");
            return;
        } else if (StoveUtils.isNull(settingInfo.getGAME_INFO().getSTOVE_LAUNCHING_ZONE())) {
            callback.onComplete(39999, "STOVE_LAUNCHING_ZONE is empty. check online setting.");
            return;
        } else {
            String zone = settingInfo.getGAME_INFO().getSTOVE_LAUNCHING_ZONE();
            // Zone matching ignores case, so "Live" passes; getLaunchingZone lower-cases the value
            // later.
            if (zone.equalsIgnoreCase("dev")
                    || zone.equalsIgnoreCase("qa")
                    || zone.equalsIgnoreCase("sandbox")
                    || zone.equalsIgnoreCase("live")
                    || zone.equalsIgnoreCase("pilot")) {
                //true
            } else {
                callback.onComplete(39999, "STOVE_LAUNCHING_ZONE must set dev, qa, sandbox, live. check online setting.");
                return;
            }

            if (StoveUtils.isNull(settingInfo.getGAME_INFO().getSTOVE_MARKET_GAME_ID())) {
                callback.onComplete(39999, "STOVE_MARKET_GAME_ID is empty. check online setting.");
                return;
            }

            // The accepted range is 0 to 2 inclusive, matching the default of 2 that
            // getScreenOrientation returns.
            if (settingInfo.getGAME_INFO().getSTOVE_SCREEN_ORIENTATION() < 0 || settingInfo.getGAME_INFO().getSTOVE_SCREEN_ORIENTATION() > 2) {
                callback.onComplete(39999, "STOVE_SCREEN_ORIENTATION must set 0(port), 1(land), 2(auto). check online setting.");
                return;
            }

            // Reached only when every check above has passed.
            callback.onComplete(0, "Success");
        }
    }

    @Override
    public String getMarketGameId() {
        // trim removes surrounding whitespace, e.g. " 123 " gives "123"; the result is null when
        // nothing is loaded.
        return settingInfo != null ? settingInfo.getGAME_INFO().getSTOVE_MARKET_GAME_ID().trim() : null;
    }

    @Override
    public String getLaunchingZone() {
        // Falls back to "live" when nothing is loaded; otherwise the value is lower-cased, so "QA"
        // reads as "qa".
        return settingInfo != null ? settingInfo.getGAME_INFO().getSTOVE_LAUNCHING_ZONE().toLowerCase() : "live";
    }

    @Override
    public int getScreenOrientation() {
        return settingInfo != null ? settingInfo.getGAME_INFO().getSTOVE_SCREEN_ORIENTATION() : 2;
    }

    @Override
    public HashMap<String, String> getConfigInfo() {
        return settingInfo != null ? settingInfo.getCONFIG_INFO() : null;
    }

    /**
     * This and the other boolean getters return false when nothing is loaded.
     */
    @Override
    public boolean isLogging() {
        return settingInfo != null ? settingInfo.getSTOVE_INFO().isSTOVE_IS_LOGGING() : false;
    }

    @Override
    public boolean isGamePush() {
        return settingInfo != null ? settingInfo.getGAME_INFO().isSTOVE_POLICY_GAME_PUSH() : false;
    }

    @Override
    public boolean isNightPush() {
        return settingInfo != null ? settingInfo.getGAME_INFO().isSTOVE_POLICY_NIGHT_PUSH() : false;
    }

    @Override
    public boolean isShowLogout() {
        return settingInfo != null ? settingInfo.getGAME_INFO().isLOGOUT_BUTTON_DISPLAY_STATE() : false;
    }

    @Override
    public boolean isShowUnregister() {
        return settingInfo != null ? settingInfo.getGAME_INFO().isUNREGISTER_BUTTON_DISPLAY_STATE() : false;
    }

    @Override
    public boolean isShowWithDraw() {
        return settingInfo != null ? settingInfo.getGAME_INFO().isWITHDRAW_BUTTON_DISPLAY_STATE() : false;
    }

    @Override
    public String getGameId() {
        return settingInfo != null ? settingInfo.getGAME_INFO().getSTOVE_GAME_ID() : null;
    }

    @Override
    public String getPushExposueType() {
        // Null when nothing is loaded; otherwise GameInfo's getter already maps an empty value to
        // "INDIVIDUAL" and upper-cases the rest.
        return settingInfo != null ? settingInfo.getGAME_INFO().getPUSH_EXPOSURE_TYPE() : null;
    }
}
