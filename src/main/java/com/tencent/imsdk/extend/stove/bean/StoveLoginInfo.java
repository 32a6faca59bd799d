/*
 * JsonSerializable login record, nested as login_info in StoveLoginRet and read from snake_case
 * keys such as member_id and game_access_token.
 */
package com.tencent.imsdk.extend.stove.bean;

import com.tencent.imsdk.tool.json.JsonProp;
import com.tencent.imsdk.tool.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class StoveLoginInfo extends JsonSerializable {

    @JsonProp(name = "member_id")
    public String memberId;

    @JsonProp(name = "member_no")
    public long memberNo;

    @JsonProp(name = "nickname")
    public String nickName;

    @JsonProp(name = "game_access_token")
    public String gameAccessToken;

    @JsonProp(name = "account_type")
    public int accountType;

    @JsonProp(name = "profile_img_url")
    public String profileImgUrl;

    public StoveLoginInfo() {
        super();
    }

    public StoveLoginInfo(JSONObject json) throws JSONException {
        super(json);
    }

    public StoveLoginInfo(String jsonString) throws JSONException {
        super(jsonString);
    }

}
