/*
 * Mutable pair of an HTTP status code and body text: the sender of a request sets both and callers
 * read them back, and a new instance holds code 0 and a null body until set.
 */
package com.fenvozo.stovesdkcore.network;

/**
 * HTTP status code and body text of one request.
 */
public class StoveHttpResponse {

    private int returnCode;
    private String returnMessage;

    public StoveHttpResponse() {

    }

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public String getReturnMessage() {
        return returnMessage;
    }

    public void setReturnMessage(String returnMessage) {
        this.returnMessage = returnMessage;
    }
}
