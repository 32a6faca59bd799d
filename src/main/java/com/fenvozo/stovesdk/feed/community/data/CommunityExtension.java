package com.fenvozo.stovesdk.feed.community.data;

import com.fenvozo.stovesdk.feed.data.ExtensionTag;

/**
 * The "extension" {read, write} tag lists of a community call; the same shape as the feed's
 * ExtensionTag.
 */
public class CommunityExtension extends ExtensionTag {
}
