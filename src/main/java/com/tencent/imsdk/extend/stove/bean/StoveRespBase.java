/*
 * Common base for the snake_case Stove responses. Each Resp class extends it to inherit
 * return_code, return_message, request_id and api_id, then adds its own fields.
 */
package com.tencent.imsdk.extend.stove.bean;

import com.tencent.imsdk.tool.json.JsonProp;
import com.tencent.imsdk.tool.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class StoveRespBase extends JsonSerializable {
    @JsonProp(name = "return_code")
    public int returnCode;

    @JsonProp(name = "return_message")
    public String returnMessage;

    @JsonProp(name = "request_id")
    public String requestId;

    @JsonProp(name = "api_id")
    public int apiId;

    public StoveRespBase() {
        super();
    }

    public StoveRespBase(JSONObject json) throws JSONException {
        super(json);
    }

    public StoveRespBase(String jsonString) throws JSONException {
        super(jsonString);
    }
}
