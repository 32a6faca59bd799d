/*
 * IMResult subclass holding the denied permissions under deniedPermissions, the camelCase
 * counterpart of denied_permissions in StovePreCheckWithNameResp.
 */
package com.tencent.imsdk.extend.stove.bean;

import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.tool.json.JsonProp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMStovePreCheckWithNameRet extends IMResult {

    @JsonProp(name = "deniedPermissions")
    public JSONArray deniedPermissions;

    public IMStovePreCheckWithNameRet() {
        super();
    }

    public IMStovePreCheckWithNameRet(JSONObject json) throws JSONException {
        super(json);
    }

    public IMStovePreCheckWithNameRet(String jsonString) throws JSONException {
        super(jsonString);
    }

}
