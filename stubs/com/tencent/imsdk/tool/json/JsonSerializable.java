package com.tencent.imsdk.tool.json;

// Stand-in for Tencent iMSDK's JSON bean base: maps the public @JsonProp fields (inherited ones
// too) from a JSONObject or String in its constructors, and back with toJSONString().

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;

public class JsonSerializable {

    public JsonSerializable() {
    }

    public JsonSerializable(JSONObject json) throws JSONException {
        for (Field field : getClass().getFields()) {
            JsonProp prop = field.getAnnotation(JsonProp.class);
            // Absent or null keys leave the field at its default.
            if (prop == null || Modifier.isStatic(field.getModifiers()) || json.isNull(prop.name())) {
                continue;
            }
            String key = prop.name();
            Class<?> type = field.getType();
            try {
                if (type == int.class) {
                    field.setInt(this, json.getInt(key));
                } else if (type == long.class) {
                    field.setLong(this, json.getLong(key));
                } else if (type == boolean.class) {
                    field.setBoolean(this, json.getBoolean(key));
                } else if (type == String.class) {
                    field.set(this, json.getString(key));
                } else if (type == JSONArray.class) {
                    field.set(this, json.getJSONArray(key));
                } else if (JsonSerializable.class.isAssignableFrom(type)) {
                    field.set(this, type.getConstructor(JSONObject.class).newInstance(json.getJSONObject(key)));
                }
            } catch (InvocationTargetException e) {
                throw new JSONException(key + ": " + e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new JSONException(key + ": " + e);
            }
        }
    }

    public JsonSerializable(String json) throws JSONException {
        this(new JSONObject(json));
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        for (Field field : getClass().getFields()) {
            JsonProp prop = field.getAnnotation(JsonProp.class);
            if (prop == null || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = field.get(this);
                if (value instanceof JsonSerializable) {
                    value = ((JsonSerializable) value).toJSONObject();
                }
                json.put(prop.name(), value);
            } catch (IllegalAccessException e) {
                throw new JSONException(prop.name() + ": " + e);
            }
        }
        return json;
    }

    public String toJSONString() throws JSONException {
        return toJSONObject().toString();
    }
}
