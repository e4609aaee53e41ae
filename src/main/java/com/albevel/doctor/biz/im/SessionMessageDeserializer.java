/*
 * Builds a SessionMessage from a JSON object field by field. The core message fields are read
 * directly, so a missing one, apart from session_id, makes get return null and deserialize throw.
 * The nested custom object is mapped to CustomMsg by JsonUtil, and then a few of its fields are
 * set again explicitly. Any failure in that part is caught and replaced with an empty CustomMsg,
 * so a message with absent or malformed custom data still parses.
 */
package com.albevel.doctor.biz.im;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.albevel.doctor.model.im.CustomMsg;
import com.albevel.doctor.model.im.SessionMessage;
import com.albevel.doctor.util.JsonUtil;
import com.albevel.doctor.util.LogUtil;

import java.lang.reflect.Type;

public class SessionMessageDeserializer implements JsonDeserializer<SessionMessage> {

    @Override
    public SessionMessage deserialize(JsonElement json, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        return parseMessage(json, type, jsonDeserializationContext);
    }

    public SessionMessage parseMessage(JsonElement json, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        LogUtil.logDebug("the received json is " + json);
        SessionMessage message = new SessionMessage();
        JsonObject jsonObject = json.getAsJsonObject();
        //消息内容
        message.setFrom_user_id(jsonObject.get("from_user_id").getAsInt());
        message.setTo_user_id(jsonObject.get("to_user_id").getAsInt());
        message.setContent(jsonObject.get("content").getAsString());
        message.setMessage_type(jsonObject.get("message_type").getAsInt());
        message.setMsg_id(jsonObject.get("msg_id").getAsString());
        // session_id is the only optional core field; when the key is absent it becomes an empty
        // string.
        message.setSession_id(jsonObject.get("session_id") == null ? "" : jsonObject.get("session_id").getAsString());
        message.setTime(jsonObject.get("time").getAsLong());
        message.setFrom_user_name(jsonObject.get("from_user_name").getAsString());
        message.setTo_user_name(jsonObject.get("to_user_name").getAsString());
        try {
            JsonObject customJson = jsonObject.get("custom").getAsJsonObject();
            CustomMsg customMsg = JsonUtil.fromJsonElement(customJson, CustomMsg.class);
            // Each key is copied only when present, so an absent key keeps whatever JsonUtil
            // produced for that field.
            if(customJson.get("biz_type")!=null){
                customMsg.setBiz_type(customJson.get("biz_type").getAsInt());
            }
            if(customJson.get("doctor_id")!=null){
                customMsg.setDoctor_id(customJson.get("doctor_id").getAsInt());
            }
            if(customJson.get("doctor_name")!=null){
                customMsg.setDoctor_name(customJson.get("doctor_name").getAsString());
            }
            if(customJson.get("sponsor_id")!=null){
                customMsg.setSponsor_id(customJson.get("sponsor_id").getAsInt());
            }
            if(customJson.get("order_id")!=null){
                customMsg.setOrder_id(customJson.get("order_id").getAsInt());
            }
            message.setCustom(customMsg);
        } catch (Exception e) {
            e.printStackTrace();
            message.setCustom(new CustomMsg());
        }
        return message;
    }
}
