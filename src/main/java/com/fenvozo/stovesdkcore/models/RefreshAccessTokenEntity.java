package com.fenvozo.stovesdkcore.models;

/**
 * Token refresh request body: refresh_token, market_game_id and device_info, the fields of an
 * auto-login body; game_version and push_id are not set, so the JSON leaves them out.
 */
public class RefreshAccessTokenEntity extends AutoLoginEntity {
}
