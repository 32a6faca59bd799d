/*
 * Carries an org.json JSONObject of config values and a game id, passing a fixed 0 to BaseResult
 * along with the request id, code and message.
 */
package com.fenvozo.stovesdkcore.models;

import org.json.JSONObject;

public class InitializeModel extends BaseResult {
    private JSONObject config_info;
    private String stove_game_id;

    /**
     * Leaves config_info and stove_game_id null, so the getters return null until the setters run.
     */
    public InitializeModel(String requestId, int return_code, String return_message) {
        super(0, requestId, return_code, return_message);
    }

    /**
     * The game_id argument is stored in stove_game_id.
     */
    public InitializeModel(String requestId, int return_code, String return_message, JSONObject config_info, String game_id) {
        super(0, requestId, return_code, return_message);
        this.config_info = config_info;
        this.stove_game_id = game_id;
    }

    public JSONObject getConfig_info() {
        return config_info;
    }

    public void setConfig_info(JSONObject config_info) {
        this.config_info = config_info;
    }

    public String getStove_game_id() {
        return stove_game_id;
    }

    public void setStove_game_id(String stove_game_id) {
        this.stove_game_id = stove_game_id;
    }
}
