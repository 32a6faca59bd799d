/*
 * IMResult subclass holding one flag, isActive, under the camelCase key isActive.
 * StoveGetPushInfoResp keeps the same flag under is_active, and all three constructors only
 * delegate to IMResult.
 */
package com.tencent.imsdk.extend.stove.bean;

import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.tool.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class IMStoveGetPushInfoRet extends IMResult {

    @JsonProp(name = "isActive")
    public boolean isActive;

    public IMStoveGetPushInfoRet() {
        super();
    }

    public IMStoveGetPushInfoRet(JSONObject json) throws JSONException {
        super(json);
    }

    public IMStoveGetPushInfoRet(String jsonString) throws JSONException {
        super(jsonString);
    }

}
