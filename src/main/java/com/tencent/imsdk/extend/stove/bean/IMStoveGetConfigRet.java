/*
 * IMResult subclass carrying the game address under the camelCase keys gameIp and gamePort, the
 * same pair StoveInitInfo reads from GAME_IP and GAME_PORT.
 */
package com.tencent.imsdk.extend.stove.bean;

import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.tool.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class IMStoveGetConfigRet extends IMResult {

    @JsonProp(name = "gameIp")
    public long gameIp;

    @JsonProp(name = "gamePort")
    public String gamePort;

    public IMStoveGetConfigRet() {
        super();
    }

    public IMStoveGetConfigRet(JSONObject json) throws JSONException {
        super(json);
    }

    public IMStoveGetConfigRet(String jsonString) throws JSONException {
        super(jsonString);
    }

}
