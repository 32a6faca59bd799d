package com.fenvozo.stovesdkcore.models;

/**
 * Answer of the manual popup notice: the address of the page to show. return_code -1 means there
 * is nothing to show.
 */
public class PopupNoticeListManualInfo extends BaseResult {
    private String return_url;

    /**
     * An empty answer: code 0, no message, no address.
     */
    public PopupNoticeListManualInfo() {
        super(0, null);
    }

    public String getReturn_url() {
        return return_url;
    }
}
