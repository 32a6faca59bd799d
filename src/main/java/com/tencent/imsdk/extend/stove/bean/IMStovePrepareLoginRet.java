/*
 * IMResult subclass carrying only memberNo, held as a long like member_no in StoveLoginInfo and
 * StoveRegisterInfo. The three constructors pass straight through to IMResult.
 */
package com.tencent.imsdk.extend.stove.bean;

import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.tool.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class IMStovePrepareLoginRet extends IMResult {

    @JsonProp(name = "memberNo")
    public long memberNo;

    public IMStovePrepareLoginRet() {
        super();
    }

    public IMStovePrepareLoginRet(JSONObject json) throws JSONException {
        super(json);
    }

    public IMStovePrepareLoginRet(String jsonString) throws JSONException {
        super(jsonString);
    }

}
