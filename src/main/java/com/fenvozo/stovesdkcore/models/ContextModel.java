/*
 * Result that pairs a context string with a UI number, passing a fixed 4 to BaseResult along with
 * the request id, code and message.
 */
package com.fenvozo.stovesdkcore.models;

public class ContextModel extends BaseResult {
    private int ui_num;
    private String context;

    public ContextModel(String requestId, int return_code, String return_message, int ui_num, String context) {
        super(4, requestId, return_code, return_message);
        this.ui_num = ui_num;
        this.context = context;
    }

    /**
     * Without a ui_num argument the field is set to -1, so a reader can tell this constructor from
     * the other one unless a caller passes -1 there too.
     */
    public ContextModel(String requestId, int return_code, String return_message, String context) {
        super(4, requestId, return_code, return_message);
        this.context = context;
        this.ui_num = -1;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String mContext) {
        this.context = mContext;
    }


    public int getUi_num() {
        return ui_num;
    }

    public void setUi_num(int ui_num) {
        this.ui_num = ui_num;
    }
}
