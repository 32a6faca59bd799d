/*
 * StoveRespBase subclass that adds denied_permissions as an untyped JSONArray.
 * IMStovePreCheckWithNameRet holds the same array under the camelCase key deniedPermissions.
 */
package com.tencent.imsdk.extend.stove.bean;

import com.tencent.imsdk.tool.json.JsonProp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StovePreCheckWithNameResp extends StoveRespBase {

    @JsonProp(name = "denied_permissions")
    public JSONArray deniedPermissions;

    public StovePreCheckWithNameResp() {
        super();
    }

    public StovePreCheckWithNameResp(JSONObject json) throws JSONException {
        super(json);
    }

    public StovePreCheckWithNameResp(String jsonString) throws JSONException {
        super(jsonString);
    }

}
