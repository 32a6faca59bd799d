package com.fenvozo.stovesdkcore.models;

/**
 * The notice_info of a login or heartbeat answer. notice_code 1 is a notice, any other code a ban.
 */
public class NoticeInfo {
    private int notice_code;
    private String notice_title;
    private String notice_message;
    private String notice_url;
    /**
     * Set by the heartbeat before the notice is handed on as JSON, so the screen it opens can tell
     * that it did not come from a login. Starts false.
     */
    private boolean isHeartbeat = false;

    public int getNotice_code() {
        return notice_code;
    }

    public String getNotice_title() {
        return notice_title;
    }

    public String getNotice_message() {
        return notice_message;
    }

    public String getNotice_url() {
        return notice_url;
    }

    public boolean isHeartbeat() {
        return isHeartbeat;
    }

    public void setHeartbeat(boolean heartbeat) {
        isHeartbeat = heartbeat;
    }
}
