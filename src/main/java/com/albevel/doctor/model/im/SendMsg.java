/*
 * Outgoing chat message: session id, sender and receiver ids and names, a message type code,
 * content and an optional CustomMsg. The constructor sets every field once, and there are no
 * setters.
 */
package com.albevel.doctor.model.im;

import java.io.Serializable;

public class SendMsg implements Serializable {

    private String session_id;
    private int from_user_id;
    private int to_user_id;
    private int message_type;
    private String from_user_name;
    private String to_user_name;
    private String content;
    private CustomMsg custom;

    /**
     * Parameter order starts with session_id, unlike SessionMessage, whose constructor takes it
     * after content, so positional arguments must not be copied between the two.
     */
    public SendMsg(String session_id, int from_user_id, int to_user_id, int message_type, String from_user_name, String to_user_name, String content, CustomMsg custom) {
        this.session_id = session_id;
        this.from_user_id = from_user_id;
        this.to_user_id = to_user_id;
        this.message_type = message_type;
        this.from_user_name = from_user_name;
        this.to_user_name = to_user_name;
        this.content = content;
        this.custom = custom;
    }

    public String getFrom_user_name() {
        return from_user_name;
    }

    public String getTo_user_name() {
        return to_user_name;
    }

    public String getSession_id() {
        return session_id;
    }

    public int getFrom_user_id() {
        return from_user_id;
    }

    public int getTo_user_id() {
        return to_user_id;
    }

    public int getMessage_type() {
        return message_type;
    }

    public String getContent() {
        return content;
    }

    public CustomMsg getCustom() {
        return custom;
    }
}
