/*
 * StoveRespBase subclass that adds the is_active flag to the common return_code, return_message,
 * request_id and api_id fields. All parsing happens in the superclass constructors.
 */
package com.tencent.imsdk.extend.stove.bean;

import com.tencent.imsdk.tool.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class StoveGetPushInfoResp extends StoveRespBase {

    @JsonProp(name = "is_active")
    public boolean isActive;

    public StoveGetPushInfoResp() {
        super();
    }

    public StoveGetPushInfoResp(JSONObject json) throws JSONException {
        super(json);
    }

    public StoveGetPushInfoResp(String jsonString) throws JSONException {
        super(jsonString);
    }

}
