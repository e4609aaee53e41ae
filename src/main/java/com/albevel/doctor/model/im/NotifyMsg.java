/*
 * One notification: a key, title, content, sender id and name, a kind code, session id, an
 * optional CustomMsg payload, a time and an unread flag. The single constructor fixes everything
 * except session_id and unread. Both of those have setters, so a notification can be tied to a
 * session or marked read after it is built.
 */
package com.albevel.doctor.model.im;

import java.io.Serializable;

public class NotifyMsg implements Serializable{

    /**
     * Kind codes 1 to 3; the constructor stores any int for type without checking it against
     * these.
     */
    public static final int MSG_TYPE_CHAT = 1;
    public static final int MSG_TYPE_SESSION = 2;
    public static final int MSG_TYPE_SYS_NOTIFICATION = 3;

    private String key_id;
    private String title;
    private String content;
    private int send_by;
    private String send_by_name;
    private int type;
    private String session_id;
    /**
     * Kept as given, null included; toString then prints custom=null.
     */
    private CustomMsg custom;
    private long time;
    private boolean unread;

    @Override
    public String toString() {
        return "NotifyMsg{" +
                "key_id='" + key_id + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", send_by=" + send_by +
                ", send_by_name='" + send_by_name + '\'' +
                ", type=" + type +
                ", session_id='" + session_id + '\'' +
                ", custom=" + custom +
                ", time=" + time +
                ", unread=" + unread +
                '}';
    }

    /**
     * No argument is checked. custom is stored by reference, so later setter calls on that same
     * CustomMsg show through this notification too.
     */
    public NotifyMsg(String key_id, String title, String content, int send_by, String send_by_name, int type, String session_id, CustomMsg custom, long time, boolean unread) {
        this.key_id = key_id;
        this.title = title;
        this.content = content;
        this.send_by = send_by;
        this.send_by_name = send_by_name;
        this.type = type;
        this.session_id = session_id;
        this.custom = custom;
        this.time = time;
        this.unread = unread;
    }

    public String getKey_id() {
        return key_id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getSend_by() {
        return send_by;
    }

    public String getSend_by_name() {
        return send_by_name;
    }

    public int getType() {
        return type;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public CustomMsg getCustom() {
        return custom;
    }

    public long getTime() {
        return time;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }
}
