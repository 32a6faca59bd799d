package com.fenvozo.stovesdkcore.models.online;

import java.util.HashMap;

/**
 * The values read from the online setting.
 */
public interface OnlineSettingInterface {

    String getMarketGameId();

    String getLaunchingZone();

    int getScreenOrientation();

    HashMap<String, String> getConfigInfo();

    boolean isLogging();

    boolean isGamePush();

    boolean isNightPush();

    boolean isShowLogout();

    boolean isShowUnregister();

    boolean isShowWithDraw();

    String getGameId();

    String getPushExposueType();

    /**
     * code 0 when the setting is loaded and valid, else the error code and its message.
     */
    interface OnOnlineSettingCallback {
        void onComplete(int code, String message);
    }
}
