package com.fenvozo.stovesdkcore.models;

/**
 * Common part of every server answer and of every result sent to the game. The fields carry the
 * JSON keys the game reads: api_id (called ob_type by the constructors and setOb_type), request_id,
 * return_code and return_message. Server answers are built with the two-argument constructor, so
 * api_id stays 0 and request_id null until set.
 */
public class BaseResult {
    private int api_id;
    private String request_id;
    private int return_code;
    private String return_message;

    public BaseResult(int ob_type, String requestId, int return_code, String return_message) {
        this.api_id = ob_type;
        this.request_id = requestId;
        this.return_code = return_code;
        this.return_message = return_message;
    }

    public BaseResult(int return_code, String return_message) {
        this.return_code = return_code;
        this.return_message = return_message;
    }

    public void setOb_type(int ob_type) {
        this.api_id = ob_type;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public int getReturn_code() {
        return return_code;
    }

    public void setReturn_code(int return_code) {
        this.return_code = return_code;
    }

    public String getReturn_message() {
        return return_message;
    }

    public void setReturn_message(String return_message) {
        this.return_message = return_message;
    }

    /**
     * The four common fields on one line, for the notifier's log.
     */
    @Override
    public String toString() {
        return "api_id : " + api_id + ", request_id : " + request_id
                + ", return_code : " + return_code + ", return_message : " + return_message;
    }
}
