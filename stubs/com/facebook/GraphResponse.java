/*
 * Holds a Graph answer's JSON body and error as constructed.
 */
package com.facebook;

// Stand-in for the Facebook SDK's Graph answer.

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject mJson;
    private final FacebookRequestError mError;

    public GraphResponse(JSONObject json, FacebookRequestError error) {
        mJson = json;
        mError = error;
    }

    public FacebookRequestError getError() {
        return mError;
    }

    public JSONObject getJSONObject() {
        return mJson;
    }

    public String getRawResponse() {
        return mJson == null ? null : mJson.toString();
    }
}
