/*
 * JsonSerializable member record, nested as register_info in IMStoveLaunchUIResp and read from
 * snake_case keys.
 */
package com.tencent.imsdk.extend.stove.bean;

import com.tencent.imsdk.tool.json.JsonProp;
import com.tencent.imsdk.tool.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class StoveRegisterInfo extends JsonSerializable {

    @JsonProp(name = "member_id")
    public String memberId;

    @JsonProp(name = "nickname")
    public String nickName;

    @JsonProp(name = "member_no")
    public long memberNo;

    @JsonProp(name = "profile_img_url")
    public String portrait;

    @JsonProp(name = "game_access_token")
    public String accessToken;

    @JsonProp(name = "account_type")
    public int accountType;

    public StoveRegisterInfo() {
        super();
    }

    public StoveRegisterInfo(JSONObject json) throws JSONException {
        super(json);
    }

    public StoveRegisterInfo(String jsonString) throws JSONException {
        super(jsonString);
    }

}
