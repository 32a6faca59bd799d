/*
 * Holds the parsed config file's three parts behind getters only; no setter or constructor fills
 * them, so each field stays null, or false for the logging flag, until written from outside this
 * class.
 */
package com.fenvozo.stovesdkcore.models.online;

import java.util.HashMap;

/**
 * The CDN config file (sdkconfig.json): GAME_INFO, STOVE_INFO and the CONFIG_INFO string map.
 */
public class SettingInfo {
    private GameInfo GAME_INFO;
    private StoveInfo STOVE_INFO;
    private HashMap<String, String> CONFIG_INFO;

    public GameInfo getGAME_INFO() {
        return GAME_INFO;
    }

    public StoveInfo getSTOVE_INFO() {
        return STOVE_INFO;
    }

    public HashMap<String, String> getCONFIG_INFO() {
        return CONFIG_INFO;
    }

    public static class StoveInfo {
        private boolean STOVE_IS_LOGGING;

        public boolean isSTOVE_IS_LOGGING() {
            return STOVE_IS_LOGGING;
        }
    }
}
