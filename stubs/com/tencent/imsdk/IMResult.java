package com.tencent.imsdk;

// Stand-in for Tencent iMSDK's result bean: the status fields every result carries, and
// toUnityString(), the JSON of all its @JsonProp fields that Unity reads.

import com.tencent.imsdk.tool.json.JsonProp;
import com.tencent.imsdk.tool.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class IMResult extends JsonSerializable {

    // No initialisers: the super constructor fills these before they would run.
    @JsonProp(name = "retCode")
    public int retCode;

    @JsonProp(name = "retMsg")
    public String retMsg;

    @JsonProp(name = "imsdkRetCode")
    public int imsdkRetCode;

    @JsonProp(name = "imsdkRetMsg")
    public String imsdkRetMsg;

    @JsonProp(name = "thirdRetCode")
    public int thirdRetCode;

    @JsonProp(name = "thirdRetMsg")
    public String thirdRetMsg;

    @JsonProp(name = "retExtraJson")
    public String retExtraJson;

    public IMResult() {
        super();
    }

    public IMResult(JSONObject json) throws JSONException {
        super(json);
    }

    public IMResult(String jsonString) throws JSONException {
        super(jsonString);
    }

    public String toUnityString() throws JSONException {
        return toJSONString();
    }
}
