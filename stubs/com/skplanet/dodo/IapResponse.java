package com.skplanet.dodo;

// Stand-in for OneStore's IAP answer: its JSON content.

public class IapResponse {
    private final String mContent;

    public IapResponse(String content) {
        mContent = content;
    }

    public int getContentLength() {
        return mContent == null ? 0 : mContent.length();
    }

    public String getContentToString() {
        return mContent;
    }
}
