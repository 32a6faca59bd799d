/*
 * StoveRespBase subclass that adds a permission name and the is_ask flag to the shared return
 * fields. IMStovePreHasGrantedRet keeps the same pair under permission and isAsk.
 */
package com.tencent.imsdk.extend.stove.bean;

import com.tencent.imsdk.tool.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class StovePreGrantedResp extends StoveRespBase {

    @JsonProp(name = "permission")
    public String permission;

    @JsonProp(name = "is_ask")
    public boolean isAsk;

    public StovePreGrantedResp() {
        super();
    }

    public StovePreGrantedResp(JSONObject json) throws JSONException {
        super(json);
    }

    public StovePreGrantedResp(String jsonString) throws JSONException {
        super(jsonString);
    }

}
