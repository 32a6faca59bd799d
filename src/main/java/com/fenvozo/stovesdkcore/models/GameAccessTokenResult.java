/*
 * Server answer carrying game_access_token, which has no setter and stays null unless the answer's
 * JSON fills it.
 */
package com.fenvozo.stovesdkcore.models;

public class GameAccessTokenResult extends BaseResult {
    private String game_access_token;

    public GameAccessTokenResult(int return_code, String return_message) {
        super(return_code, return_message);
    }

    public String getGame_access_token() {
        return game_access_token;
    }
}
