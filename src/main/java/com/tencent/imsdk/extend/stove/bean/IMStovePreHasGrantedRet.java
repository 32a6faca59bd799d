/*
 * IMResult subclass reporting one permission name and its isAsk flag. StovePreGrantedResp carries
 * the same pair under permission and is_ask, and the constructors here only delegate.
 */
package com.tencent.imsdk.extend.stove.bean;

import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.tool.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class IMStovePreHasGrantedRet extends IMResult {

    @JsonProp(name = "permission")
    public String permission;

    @JsonProp(name = "isAsk")
    public boolean isAsk;

    public IMStovePreHasGrantedRet() {
        super();
    }

    public IMStovePreHasGrantedRet(JSONObject json) throws JSONException {
        super(json);
    }

    public IMStovePreHasGrantedRet(String jsonString) throws JSONException {
        super(jsonString);
    }

}
