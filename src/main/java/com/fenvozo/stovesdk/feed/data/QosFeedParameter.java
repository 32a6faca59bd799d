package com.fenvozo.stovesdk.feed.data;

/**
 * What a feed view hands to the writer (as Gson JSON in the "data" extra) and what an instance
 * feed searches: the tags, the extension tags, and the card to update.
 */
public class QosFeedParameter {
    private ExtensionTag extensionTag;
    private String tagList;
    private boolean update;
    private FeedInfo feedInfo;
    private boolean firstPage;

    public ExtensionTag getExtensionTag() {
        return extensionTag;
    }

    public void setExtensionTag(ExtensionTag extensionTag) {
        this.extensionTag = extensionTag;
    }

    public String getTagList() {
        return tagList;
    }

    public void setTagList(String tagList) {
        this.tagList = tagList;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public FeedInfo getFeedInfo() {
        return feedInfo;
    }

    public void setFeedInfo(FeedInfo feedInfo) {
        this.feedInfo = feedInfo;
    }

    public void setFirstPage(boolean firstPage) {
        this.firstPage = firstPage;
    }
}
