package com.fenvozo.stovesdkcore.models;

/**
 * Result of the game access token request, sent to the game with api id 10. game_access_token is
 * null unless the request succeeded.
 */
public class GameAccessTokenModel extends BaseResult {
    private String game_access_token;

    public GameAccessTokenModel(String requestId, int return_code, String return_message) {
        super(10, requestId, return_code, return_message);
    }

    public GameAccessTokenModel(String requestId, int return_code, String return_message, String game_access_token) {
        super(10, requestId, return_code, return_message);
        this.game_access_token = game_access_token;
    }
}
