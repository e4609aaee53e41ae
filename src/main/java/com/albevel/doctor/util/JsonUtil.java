/*
 * Holds one shared Gson set up with a custom SessionMessage deserializer and a fixed date pattern.
 * Static methods on it convert between JSON text, Gson trees, objects and org.json JSONObject.
 * fromJson and toJsonObject print parse errors and return null, while fromJsonElement lets Gson
 * exceptions reach the caller.
 */
package com.albevel.doctor.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.albevel.doctor.biz.im.SessionMessageDeserializer;
import com.albevel.doctor.model.im.SessionMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    private static final JsonUtil INSTANCE = new JsonUtil();
    private Gson gson;

    public static JsonUtil getInstance() {
        return INSTANCE;
    }

    private JsonUtil() {
        gson = new GsonBuilder()
                .registerTypeAdapter(SessionMessage.class, new SessionMessageDeserializer())
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
    }

    public Gson getGson() {
        return gson;
    }

    /**
     * JsonString转换为对象
     * @param json  json字符串
     * @param clazz 类型
     * @param <T> 目标对象类型
     * @return 对象
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        T result = null;
        try {
            // Gson returns null for null input. Malformed text throws JsonSyntaxException, which
            // is caught here and leaves null.
            result = getInstance().getGson().fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static <T> T fromJsonElement(JsonElement json, Class<T> clazz) {
        return getInstance().getGson().fromJson(json, clazz);
    }

    /**
     * 对象转换为JsonString
     * @param object 对象
     * @return Json String
     */
    public static String toJson(Object object) {
        return getInstance().getGson().toJson(object);
    }

    public static JSONObject toJsonObject(Object object) {
        JSONObject jsonObject = null;
        try {
            // Round-trips through text: the object is serialized with the shared Gson and then
            // parsed by org.json. A null object serializes to "null", which is not a JSON object,
            // so the JSONException leaves null.
            jsonObject = new JSONObject(toJson(object));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
