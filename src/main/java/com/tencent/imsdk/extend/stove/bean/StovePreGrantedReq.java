/*
 * JsonSerializable request with a single String field stored under the camelCase key extraJson,
 * the same key StoveLaunchUIReq uses. The constructors only delegate to JsonSerializable.
 */
package com.tencent.imsdk.extend.stove.bean;

import com.tencent.imsdk.tool.json.JsonProp;
import com.tencent.imsdk.tool.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class StovePreGrantedReq extends JsonSerializable {

    @JsonProp(name = "extraJson")
    public String extraJson;

    public StovePreGrantedReq() {
        super();
    }

    public StovePreGrantedReq(JSONObject json) throws JSONException {
        super(json);
    }

    public StovePreGrantedReq(String jsonString) throws JSONException {
        super(jsonString);
    }

}
