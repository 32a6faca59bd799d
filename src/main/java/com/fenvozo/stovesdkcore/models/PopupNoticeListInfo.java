package com.fenvozo.stovesdkcore.models;

import java.util.ArrayList;

/**
 * Answer of the automatic popup notice list. return_code -1 means there is nothing to show. The
 * list is returned itself, so the caller can drop entries from it in place.
 */
public class PopupNoticeListInfo extends BaseResult {
    private ArrayList<NoticeListInfo> notice_list;

    /**
     * An empty answer: code 0, no message, no list.
     */
    public PopupNoticeListInfo() {
        super(0, null);
    }

    public ArrayList<NoticeListInfo> getNotice_list() {
        return notice_list;
    }
}
