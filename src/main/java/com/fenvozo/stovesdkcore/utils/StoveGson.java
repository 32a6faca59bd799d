/*
 * Supplies one shared Gson whose adapter writes any JSONObject as the JSON it holds, plus helpers
 * that turn a string map into a JSONObject or into JSON text.
 */
package com.fenvozo.stovesdkcore.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Shared Gson. An org.json JSONObject field is written as the plain JSON object it holds.
 */
public class StoveGson {

    public static Gson gson = new GsonBuilder()
            .registerTypeAdapter(JSONObject.class, new JsonSerializer<JSONObject>() {
                @Override
                public JsonElement serialize(JSONObject src, Type typeOfSrc, JsonSerializationContext context) {
                    // Re-parsing the object's own text yields its keys and values; without this
                    // adapter Gson would reflect over JSONObject's private fields.
                    return JsonParser.parseString(src.toString());
                }
            })
            .create();

    public static JSONObject hashMapToJSON(HashMap<String, String> map) {
        // A null map gives an empty object rather than an exception.
        return map != null ? new JSONObject(map) : new JSONObject();
    }

    public static String hashMapToString(HashMap<String, String> map) {
        // A null map becomes the text "null".
        return gson.toJson(map);
    }
}
