/*
 * StoveRespBase subclass whose only addition is config_info, parsed into a nested StoveInitInfo
 * that holds the game IP and port alongside the common return fields.
 */
package com.tencent.imsdk.extend.stove.bean;

import com.tencent.imsdk.tool.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class StoveInitResp extends StoveRespBase {
    @JsonProp(name = "config_info")
    public StoveInitInfo configInfo;

    public StoveInitResp() {
        super();
    }

    public StoveInitResp(JSONObject json) throws JSONException {
        super(json);
    }

    public StoveInitResp(String jsonString) throws JSONException {
        super(jsonString);
    }
}
