/*
 * Launch-UI response built on StoveRespBase. It inherits return_code, return_message, request_id
 * and api_id, and adds a nested register_info object plus item_id and ui_num. Parsing is left to
 * the superclass constructors.
 */
package com.tencent.imsdk.extend.stove.bean;

import com.tencent.imsdk.tool.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class IMStoveLaunchUIResp extends StoveRespBase {
    @JsonProp(name = "register_info")
    public StoveRegisterInfo registerInfo;

    @JsonProp(name = "item_id")
    public String itemId;

    @JsonProp(name = "ui_num")
    public int uiNum;

    public IMStoveLaunchUIResp() {
        super();
    }

    public IMStoveLaunchUIResp(JSONObject json) throws JSONException {
        super(json);
    }

    public IMStoveLaunchUIResp(String jsonString) throws JSONException {
        super(jsonString);
    }
}
