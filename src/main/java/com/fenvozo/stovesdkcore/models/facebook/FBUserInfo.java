package com.fenvozo.stovesdkcore.models.facebook;

import com.google.gson.JsonObject;

/**
 * One friend as the Graph API gives it (fields id, name, picture). picture is a Graph object
 * ({"data":{"url":…}}), kept as a Gson JsonObject so it reaches the game unchanged.
 */
public class FBUserInfo {
    private String id;
    private String name;
    private JsonObject picture;
}
