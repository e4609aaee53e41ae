package com.albevel.doctor.biz.im;

import com.a.a.j;
import com.a.a.k;
import com.a.a.l;
import com.a.a.o;
import com.a.a.p;
import com.albevel.doctor.model.im.CustomMsg;
import com.albevel.doctor.model.im.SessionMessage;
import com.albevel.doctor.util.JsonUtil;
import com.albevel.doctor.util.LogUtil;

import java.lang.reflect.Type;

public class SessionMessageDeserializer implements k {

    /**
     * Delegates to parseMessage, which callers can also use directly.
     */
    @Override
    public Object a(l json, Type type, j jsonDeserializationContext) throws p {
        return parseMessage(json, type, jsonDeserializationContext);
    }

    public SessionMessage parseMessage(l json, Type type, j jsonDeserializationContext) throws p {
        LogUtil.logDebug("the received json is " + json);
        SessionMessage message = new SessionMessage();
        o jsonObject = json.k();
        //消息内容
        message.setFrom_user_id(jsonObject.a("from_user_id").e());
        message.setTo_user_id(jsonObject.a("to_user_id").e());
        message.setContent(jsonObject.a("content").b());
        message.setMessage_type(jsonObject.a("message_type").e());
        message.setMsg_id(jsonObject.a("msg_id").b());
        // session_id is the only top-level field checked for absence. If it is missing, it is
        // stored as an empty string.
        message.setSession_id(jsonObject.a("session_id") == null ? "" : jsonObject.a("session_id").b());
        message.setTime(jsonObject.a("time").d());
        message.setFrom_user_name(jsonObject.a("from_user_name").b());
        message.setTo_user_name(jsonObject.a("to_user_name").b());
        // Any exception while reading custom leaves an empty CustomMsg in its place, so a bad
        // custom part doesn't stop the message from being returned.
        try {
            o customJson = jsonObject.a("custom").k();
            CustomMsg customMsg = JsonUtil.fromJsonElement(customJson, CustomMsg.class);
            // These five keys are set again from the raw json only when present. An absent key
            // keeps whatever the bulk conversion produced.
            if(customJson.a("biz_type")!=null){
                customMsg.setBiz_type(customJson.a("biz_type").e());
            }
            if(customJson.a("doctor_id")!=null){
                customMsg.setDoctor_id(customJson.a("doctor_id").e());
            }
            if(customJson.a("doctor_name")!=null){
                customMsg.setDoctor_name(customJson.a("doctor_name").b());
            }
            if(customJson.a("sponsor_id")!=null){
                customMsg.setSponsor_id(customJson.a("sponsor_id").e());
            }
            if(customJson.a("order_id")!=null){
                customMsg.setOrder_id(customJson.a("order_id").e());
            }
            message.setCustom(customMsg);
        } catch (Exception e) {
            e.printStackTrace();
            message.setCustom(new CustomMsg());
        }
        return message;
    }
}
