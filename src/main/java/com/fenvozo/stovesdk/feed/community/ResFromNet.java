package com.fenvozo.stovesdk.feed.community;

/**
 * Receives the results of CommunityNetwork, tagged with the request code that started them.
 */
public interface ResFromNet {
    void onResponse(int reqID, Object response);

    void onErrorResponse(int reqID, Object error);

    void onCommonError(int reqID, Object error);
}
