package com.fenvozo.stovesdkcore.core;

/**
 * Callbacks of StoveCore's static helpers.
 */
public interface StoveCoreInterface {

    /**
     * Result of StoveCore.refreshAccessToken: code 0 and the new token on success.
     */
    interface OnRefreshAccessTokenCallback {
        void onComplete(int code, String msg, String accessToken);
    }
}
