/*
 * JsonSerializable request for launching a UI, built from camelCase keys. It holds two ints,
 * uiType and noticeParam, and two Strings, extraJson and mediaJson.
 */
package com.tencent.imsdk.extend.stove.bean;

import com.tencent.imsdk.tool.json.JsonProp;
import com.tencent.imsdk.tool.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class StoveLaunchUIReq extends JsonSerializable {


    @JsonProp(name = "uiType")
    public int uiType;

    @JsonProp(name = "extraJson")
    public String extraJson;

    @JsonProp(name = "noticeParam")
    public int noticeParam;

    @JsonProp(name = "mediaJson")
    public String mediaJson;

    public StoveLaunchUIReq() {
        super();
    }

    public StoveLaunchUIReq(JSONObject json) throws JSONException {
        super(json);
    }

    public StoveLaunchUIReq(String jsonString) throws JSONException {
        super(jsonString);
    }
}
