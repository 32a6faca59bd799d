/*
 * Keeps only a code and message; Facebook's class also carries the HTTP status and error type.
 */
package com.facebook;

// Stand-in for the Facebook SDK's Graph error.

public class FacebookRequestError {
    private final int mErrorCode;
    private final String mErrorMessage;

    public FacebookRequestError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
