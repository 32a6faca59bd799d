/*
 * JsonSerializable holder for the game address, nested as config_info inside StoveInitResp. Its
 * keys are upper-case, GAME_IP and GAME_PORT, unlike the snake_case keys used elsewhere.
 */
package com.tencent.imsdk.extend.stove.bean;

import com.tencent.imsdk.tool.json.JsonProp;
import com.tencent.imsdk.tool.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class StoveInitInfo extends JsonSerializable {

    @JsonProp(name = "GAME_IP")
    public long gameIp;

    @JsonProp(name = "GAME_PORT")
    public String gamePort;

    public StoveInitInfo() {
        super();
    }

    public StoveInitInfo(JSONObject json) throws JSONException {
        super(json);
    }

    public StoveInitInfo(String jsonString) throws JSONException {
        super(jsonString);
    }
}
