package com.fenvozo.stovesdk.feed.data;

import com.fenvozo.stovesdk.feed.community.data.CommunityAccessTokenResponse;

/**
 * The feed's token reply; the same envelope as the community one.
 */
public class FeedAccessTokenResponse extends CommunityAccessTokenResponse {
}
