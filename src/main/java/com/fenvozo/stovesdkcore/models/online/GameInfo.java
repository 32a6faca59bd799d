/*
 * Holds per-game settings: game and market IDs, a launching zone, a screen orientation code, two
 * push policy flags, a push exposure type and three button display flags. The field names are
 * upper case, which under Gson's default field naming are also the JSON keys. OnlineSetting reads
 * these values through getGAME_INFO(): it rejects a missing game ID, zone or market ID, an unknown
 * zone and an out-of-range orientation. It then serves them through its own getters. Only the push
 * exposure getter transforms its value; every other accessor stores or returns its field
 * unchanged.
 */
package com.fenvozo.stovesdkcore.models.online;

import android.text.TextUtils;

public class GameInfo {
    private String STOVE_GAME_ID;
    private String STOVE_MARKET_GAME_ID;
    private String STOVE_LAUNCHING_ZONE;
    /**
     * Unset, this is 0; OnlineSetting accepts only 0, 1 or 2 and reports an error for any other
     * value, e.g. 3 or -1.
     */
    private int STOVE_SCREEN_ORIENTATION;
    private boolean STOVE_POLICY_GAME_PUSH;
    private boolean STOVE_POLICY_NIGHT_PUSH;
    /**
     * The only field with an initializer, so a new instance reports "INDIVIDUAL" before any setter
     * runs.
     */
    private String PUSH_EXPOSURE_TYPE = "INDIVIDUAL";
    /**
     * These boolean flags, like the two push policy flags above, read as false when never set.
     */
    private boolean LOGOUT_BUTTON_DISPLAY_STATE;
    private boolean UNREGISTER_BUTTON_DISPLAY_STATE;
    private boolean WITHDRAW_BUTTON_DISPLAY_STATE;

    public String getSTOVE_GAME_ID() {
        return STOVE_GAME_ID;
    }

    public void setSTOVE_GAME_ID(String STOVE_GAME_ID) {
        this.STOVE_GAME_ID = STOVE_GAME_ID;
    }

    public String getSTOVE_MARKET_GAME_ID() {
        return STOVE_MARKET_GAME_ID;
    }

    public void setSTOVE_MARKET_GAME_ID(String STOVE_MARKET_GAME_ID) {
        this.STOVE_MARKET_GAME_ID = STOVE_MARKET_GAME_ID;
    }

    public String getSTOVE_LAUNCHING_ZONE() {
        return STOVE_LAUNCHING_ZONE;
    }

    public void setSTOVE_LAUNCHING_ZONE(String STOVE_LAUNCHING_ZONE) {
        this.STOVE_LAUNCHING_ZONE = STOVE_LAUNCHING_ZONE;
    }

    public int getSTOVE_SCREEN_ORIENTATION() {
        return STOVE_SCREEN_ORIENTATION;
    }

    public void setSTOVE_SCREEN_ORIENTATION(int STOVE_SCREEN_ORIENTATION) {
        this.STOVE_SCREEN_ORIENTATION = STOVE_SCREEN_ORIENTATION;
    }

    public boolean isSTOVE_POLICY_GAME_PUSH() {
        return STOVE_POLICY_GAME_PUSH;
    }

    public void setSTOVE_POLICY_GAME_PUSH(boolean sTOVE_POLICY_GAME_PUSH) {
        this.STOVE_POLICY_GAME_PUSH = sTOVE_POLICY_GAME_PUSH;
    }

    public boolean isSTOVE_POLICY_NIGHT_PUSH() {
        return STOVE_POLICY_NIGHT_PUSH;
    }

    public void setSTOVE_POLICY_NIGHT_PUSH(boolean sTOVE_POLICY_NIGHT_PUSH) {
        this.STOVE_POLICY_NIGHT_PUSH = sTOVE_POLICY_NIGHT_PUSH;
    }

    public String getPUSH_EXPOSURE_TYPE() {
        // A null or empty value reads back as "INDIVIDUAL"; any other text is upper-cased with the
        // default locale, e.g. "group" becomes "GROUP".
        return !TextUtils.isEmpty(PUSH_EXPOSURE_TYPE) ? PUSH_EXPOSURE_TYPE.toUpperCase() : "INDIVIDUAL";
    }

    public void setPUSH_EXPOSURE_TYPE(String PUSH_EXPOSURE_TYPE) {
        this.PUSH_EXPOSURE_TYPE = PUSH_EXPOSURE_TYPE;
    }

    public boolean isLOGOUT_BUTTON_DISPLAY_STATE() {
        return LOGOUT_BUTTON_DISPLAY_STATE;
    }

    public void setLOGOUT_BUTTON_DISPLAY_STATE(boolean LOGOUT_BUTTON_DISPLAY_STATE) {
        this.LOGOUT_BUTTON_DISPLAY_STATE = LOGOUT_BUTTON_DISPLAY_STATE;
    }

    public boolean isUNREGISTER_BUTTON_DISPLAY_STATE() {
        return UNREGISTER_BUTTON_DISPLAY_STATE;
    }

    public void setUNREGISTER_BUTTON_DISPLAY_STATE(boolean UNREGISTER_BUTTON_DISPLAY_STATE) {
        this.UNREGISTER_BUTTON_DISPLAY_STATE = UNREGISTER_BUTTON_DISPLAY_STATE;
    }

    public boolean isWITHDRAW_BUTTON_DISPLAY_STATE() {
        return WITHDRAW_BUTTON_DISPLAY_STATE;
    }

    public void setWITHDRAW_BUTTON_DISPLAY_STATE(boolean WITHDRAW_BUTTON_DISPLAY_STATE) {
        this.WITHDRAW_BUTTON_DISPLAY_STATE = WITHDRAW_BUTTON_DISPLAY_STATE;
    }
}
