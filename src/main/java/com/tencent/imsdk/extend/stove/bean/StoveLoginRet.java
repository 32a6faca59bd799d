/*
 * StoveRespBase subclass that pairs the common return fields with one nested StoveLoginInfo. The
 * constructors only hand the JSON to the superclass.
 */
package com.tencent.imsdk.extend.stove.bean;

import com.tencent.imsdk.tool.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class StoveLoginRet extends StoveRespBase {
    // 登陆信息
    @JsonProp(name = "login_info")
    public StoveLoginInfo loginInfo;

    public StoveLoginRet() {
        super();
    }

    public StoveLoginRet(JSONObject json) throws JSONException {
        super(json);
    }

    public StoveLoginRet(String jsonString) throws JSONException {
        super(jsonString);
    }
}
