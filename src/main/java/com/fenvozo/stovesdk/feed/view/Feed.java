package com.fenvozo.stovesdk.feed.view;

/**
 * What a feed view lists: the game's home feed, or an instance feed searched by tags.
 */
public enum Feed {
    HOME_TYPE,
    INSTANCE_TYPE
}
