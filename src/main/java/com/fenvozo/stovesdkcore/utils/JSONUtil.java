/*
 * Converts between Android Bundles and org.json objects and copies JSON values into model objects
 * through reflection. getBundleToJson walks a bundle and sends nested bundles to the one-level
 * getJsonToBundle(Bundle), other Parcelables to the getter-based getBundleToParcelable, and lists
 * element by element to the same two. getJsonToBundle(JSONObject) goes the other way, recursing
 * into nested objects and arrays of objects. setModelToJson fills a model by matching JSON keys to
 * setter names. The methods share no state.
 */
package com.fenvozo.stovesdkcore.utils;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

    /**
     * Bundle 정보를 JSON형태로 변환한다.
     * 1차 Depth만 반복구문으로 돌고, 그 이상은 하위 함수를 통해 JSONObject로 만든다.
     *
     * @param bundle
     * @return JSONObject
     * @throws JSONException
     */
    public static JSONObject getBundleToJson(Bundle bundle) throws JSONException {
        JSONObject result = new JSONObject();
        for (String key : bundle.keySet()) {
            Object o = bundle.get(key);
            // Bundle is tested before Parcelable because Bundle itself implements Parcelable;
            // reversing the order would send nested bundles to the getter-based conversion.
            if (o instanceof Bundle) {
                // A nested bundle is flattened only one level: its values are put as they are, so
                // a bundle inside it goes in as a raw object rather than as JSON.
                JSONObject jobj = getJsonToBundle((Bundle) o);
                result.put(key, jobj);

            } else if (o instanceof Parcelable) {
                JSONObject parcelableJson = getBundleToParcelable((Parcelable) o);
                result.put(key, parcelableJson);

            } else if (o instanceof ArrayList) {
                ArrayList<?> parcelableArrayList = (ArrayList<?>) o;
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < parcelableArrayList.size(); i++) {
                    Object _o = parcelableArrayList.get(i);
                    if (_o instanceof Bundle) {
                        jsonArray.put(getJsonToBundle((Bundle) _o));
                    } else if (_o instanceof Parcelable) {
                        jsonArray.put(getBundleToParcelable((Parcelable) _o));
                    } else {
                        jsonArray.put(_o);
                    }
                }
                result.put(key, jsonArray);
            } else {
                // Strings, numbers, booleans and any other value go in as they are; JSONObject.put
                // throws JSONException for NaN or infinite doubles, which ends the whole
                // conversion.
                result.put(key, o);
            }
        }
        return result;
    }

    /**
     * Bundle을 JSONObject형태로 변환한다. (1차 Depth만)
     *
     * @param data
     * @return json
     */
    public static JSONObject getJsonToBundle(Bundle data) {
        JSONObject json = new JSONObject();
        for (String key : data.keySet()) {
            try {
                // A JSONException on one key is printed and that key is left out, so the loop
                // still converts the remaining keys.
                json.put(key, data.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * 품목내용을 JSONObject로 변환한다.
     *
     * @param parcelable
     * @return
     */
    public static JSONObject getBundleToParcelable(Parcelable parcelable) throws JSONException {

        JSONObject result = new JSONObject();
        // getMethods returns every public method, inherited ones included, so any public method
        // with "get" anywhere in its name is read.
        Method[] methodList = parcelable.getClass().getMethods();
        for (Method method : methodList) {
            if (method.getName().contains("get")) {
                if (!method.getName().equals("getClass")) {
                    // The key is the lower-cased method name with every "get" removed; for
                    // example, getUserId becomes "userid".
                    String methodName = method.getName().toLowerCase().replace("get", "");
                    try {
                        // Methods are invoked with no arguments; one that needs arguments, or that
                        // throws, is printed and stored as an empty string under its key.
                        result.put(methodName, method.invoke(parcelable));
                    } catch (Exception e) {
                        e.printStackTrace();
                        result.put(methodName, "");
                    }
                }
            }
        }

        return result;
    }

    /**
     * 모델과 JSONObject를 이용하여 Value를 담아준다.
     */
    public static void setModelToJson(Object object, JSONObject json) {
        //클래스에 사용되는 모든 함수를 가져온다.
        Method methodList[] = object.getClass().getMethods();
        //Data안에 Key값을 가져온다
        JSONArray keys = json.names();
        // A JSONObject with no keys returns null from names(), so the model is left untouched.
        if (keys == null) {
            return;
        }

        //전체 개수만큼 반복구문을 실행한다.
        for (int i = 0; i < keys.length(); i++) {
            // Any failure for a key, such as a setter whose parameter type does not match the JSON
            // value, is swallowed and skips only the rest of that key.
            try {
                String name = keys.getString(i);

                //클래스내 정의된 함수를 반복구문을 실행한다.
                for (Method method : methodList) {
                    //"set" + name이 이름이 나와야 되는 함수
                    if (method.getName().equalsIgnoreCase("set".concat(name))) {
                        Object value = json.get(name);
                        method.invoke(object, value);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * JSON to Bundle
     * Depth가 있는 JSONObject를 Bundle로 변환한다.
     *
     * @param json
     * @return
     */
    public static Bundle getJsonToBundle(JSONObject json) throws JSONException, UnsupportedEncodingException {
        Bundle bundle = new Bundle();
        JSONArray keys = json.names();
        if (keys == null) {
            // An empty JSONObject yields an empty Bundle rather than null.
            return bundle;
        }
        for (int i = 0; i < keys.length(); i++) {
            try {
                String key = keys.getString(i);
                Object data = json.get(key);

                // Only String, Integer, Long, Float, Boolean, JSONObject and JSONArray values are
                // stored; any other type, such as Double or JSONObject.NULL, is left out.
                if (data instanceof String) {
                    // Empty strings are not stored, so a key holding "" is absent from the bundle.
                    if (!"".equals(data))
                        bundle.putString(key, (String) data);
                } else if (data instanceof Integer) {
                    bundle.putInt(key, (Integer) data);
                } else if (data instanceof Long) {
                    bundle.putLong(key, (Long) data);
                } else if (data instanceof Float) {
                    bundle.putFloat(key, (Float) data);
                } else if (data instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) data);
                } else if (data instanceof JSONObject) {
                    // A nested object becomes a nested Bundle stored as a Parcelable, recursing to
                    // any depth.
                    bundle.putParcelable(key, getJsonToBundle((JSONObject) data));
                } else if (data instanceof JSONArray) {
                    JSONArray dataList = (JSONArray) data;
                    ArrayList<Bundle> unitList = new ArrayList<Bundle>();
                    for (int j = 0; j < dataList.length(); j++) {
                        // Every array element must be a JSONObject; getJSONObject throws
                        // otherwise, the outer catch prints it, and the whole key is dropped.
                        unitList.add(getJsonToBundle(dataList.getJSONObject(j)));
                    }
                    bundle.putParcelableArrayList(key, unitList);
                }
            } catch (Exception e) {
                // Failures are handled per key, so one bad value does not stop the remaining keys.
                e.printStackTrace();
            }
        }
        return bundle;
    }
}
