/*
 * IMResult subclass that flattens a launch-UI outcome. It holds uiNum and itemId beside the member
 * fields that IMStoveLaunchUIResp keeps nested in StoveRegisterInfo, all under camelCase keys.
 */
package com.tencent.imsdk.extend.stove.bean;

import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.tool.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class IMStoveLaunchUIRet extends IMResult {

    @JsonProp(name = "uiNum")
    public int uiNum;

    @JsonProp(name = "itemId")
    public String itemId;

    @JsonProp(name = "memberId")
    public String memberId;

    @JsonProp(name = "nickName")
    public String nickName;

    @JsonProp(name = "memberNo")
    public long memberNo;

    @JsonProp(name = "portrait")
    public String portrait;

    @JsonProp(name = "accessToken")
    public String accessToken;

    @JsonProp(name = "accountType")
    public int accountType;

    public IMStoveLaunchUIRet() {
        super();
    }

    public IMStoveLaunchUIRet(JSONObject json) throws JSONException {
        super(json);
    }

    public IMStoveLaunchUIRet(String jsonString) throws JSONException {
        super(jsonString);
    }

}
