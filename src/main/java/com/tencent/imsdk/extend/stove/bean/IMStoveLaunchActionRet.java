/*
 * IMResult subclass that adds a single int, type, under the JSON key type. The constructors do no
 * work of their own and leave reading the JSON to IMResult.
 */
package com.tencent.imsdk.extend.stove.bean;

import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.tool.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class IMStoveLaunchActionRet extends IMResult {

    @JsonProp(name = "type")
    public int type;

    public IMStoveLaunchActionRet() {
        super();
    }

    public IMStoveLaunchActionRet(JSONObject json) throws JSONException {
        super(json);
    }

    public IMStoveLaunchActionRet(String jsonString) throws JSONException {
        super(jsonString);
    }

}
