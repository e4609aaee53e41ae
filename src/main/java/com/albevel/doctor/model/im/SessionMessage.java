/*
 * Chat message model implementing the imui IMessage interface. Direction is worked out on each
 * call by comparing from_user_id with AppManager's current user id, so getType and
 * getMessageStatus follow that id if it changes. The sender is resolved through DataCache rather
 * than stored. Photo messages keep a Photo as JSON in content.
 */
package com.albevel.doctor.model.im;

import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.commons.models.IUser;

import com.albevel.doctor.app.AppManager;
import com.albevel.doctor.util.DataCache;
import com.albevel.doctor.util.TimeFormatUtil;
import com.albevel.doctor.util.JsonUtil;

import java.io.Serializable;

public class SessionMessage implements IMessage, Serializable{

    /**
     * Codes for message_type; only MSG_TYPE_PHOTO changes behaviour here, and any other value is
     * handled as text.
     */
    public static final int MSG_TYPE_TEXT = 1;
    public static final int MSG_TYPE_PHOTO = 2;

    private int from_user_id;
    private int to_user_id;
    private int message_type;
    private String from_user_name;
    private String to_user_name;
    private String content;
    private String session_id;
    private String msg_id;
    private long time;
    private CustomMsg custom;

    /**
     * Empty form for filling through the setters; until then ints are 0 and strings null.
     */
    public SessionMessage() {
    }

    public SessionMessage(int from_user_id, int to_user_id, int message_type, String from_user_name, String to_user_name, String content, String session_id, String msg_id, long time, CustomMsg custom) {
        this.from_user_id = from_user_id;
        this.to_user_id = to_user_id;
        this.message_type = message_type;
        this.from_user_name = from_user_name;
        this.to_user_name = to_user_name;
        this.content = content;
        this.session_id = session_id;
        this.msg_id = msg_id;
        this.time = time;
        this.custom = custom;
    }

    @Override
    public String toString() {
        return "SessionMessage{" +
                "from_user_id=" + from_user_id +
                ", to_user_id=" + to_user_id +
                ", message_type=" + message_type +
                ", from_user_name='" + from_user_name + '\'' +
                ", to_user_name='" + to_user_name + '\'' +
                ", content='" + content + '\'' +
                ", session_id='" + session_id + '\'' +
                ", msg_id='" + msg_id + '\'' +
                ", time=" + time +
                ", custom=" + custom +
                '}';
    }

    @Override
    public String getMsgId() {
        return msg_id;
    }

    /**
     * Looks up from_user_id in DataCache on each call, so the result reflects whatever the cache
     * holds at that moment.
     */
    @Override
    public IUser getFromUser() {
        return DataCache.getInstance().getUser(from_user_id);
    }

    /**
     * Formats time on each call and converts the formatter's result to a String.
     */
    @Override
    public String getTimeString() {
        return TimeFormatUtil.formatMessageTime(time).toString();
    }

    /**
     * A message counts as sent when from_user_id equals AppManager's getUserId() value. Any
     * other sender gives the receive variant.
     */
    @Override
    public MessageType getType() {
        MessageType type;
        // Example: message_type 2 from the current user gives SEND_IMAGE, and from anyone else
        // RECEIVE_IMAGE; type 1, or an unknown code such as 5, falls to the text branch.
        switch (message_type){

            case MSG_TYPE_PHOTO:
                type = (from_user_id == AppManager.getInstance().getUserId()) ? MessageType.SEND_IMAGE : MessageType.RECEIVE_IMAGE;
                break;

            default:
                type = (from_user_id == AppManager.getInstance().getUserId()) ? MessageType.SEND_TEXT : MessageType.RECEIVE_TEXT;
                break;

        }

        return type;
    }

    /**
     * Uses the same sender check as getType; the class keeps no send state, so no pending or
     * failed status is ever reported.
     */
    @Override
    public MessageStatus getMessageStatus() {
        return (from_user_id == AppManager.getInstance().getUserId()) ? MessageStatus.SEND_SUCCEED : MessageStatus.RECEIVE_SUCCEED;
    }

    @Override
    public String getText() {
        return content;
    }

    /**
     * Only photo messages have a media path: content is parsed as Photo JSON and its thumbnail URL
     * is returned. Text and other types give null, as does a parse that returns null. The JSON is
     * parsed again on every call.
     */
    @Override
    public String getMediaFilePath() {
        String path = null;

        switch (message_type){

            case MSG_TYPE_PHOTO:
                Photo photo = JsonUtil.fromJson(content, Photo.class);
                path = photo == null ? null : photo.getThumbnailsurl();
                break;

        }
        return path;
    }

    /**
     * The class stores no duration or progress, so every message reports 0 here and null progress.
     */
    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public String getProgress() {
        return null;
    }

    public int getFrom_user_id() {
        return from_user_id;
    }

    public String getContent() {
        return content;
    }

    public int getTo_user_id() {
        return to_user_id;
    }

    public int getMessage_type() {
        return message_type;
    }

    public String getSession_id() {
        return session_id;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public long getTime() {
        return time;
    }

    public String getFrom_user_name() {
        return from_user_name;
    }

    public String getTo_user_name() {
        return to_user_name;
    }

    public CustomMsg getCustom() {
        return custom;
    }

    /**
     * Setters change fields in place; after setFrom_user_id, the sent-or-received answer from
     * getType and getMessageStatus follows the new id.
     */
    public void setFrom_user_id(int from_user_id) {
        this.from_user_id = from_user_id;
    }

    public void setTo_user_id(int to_user_id) {
        this.to_user_id = to_user_id;
    }

    public void setMessage_type(int message_type) {
        this.message_type = message_type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setFrom_user_name(String from_user_name) {
        this.from_user_name = from_user_name;
    }

    public void setTo_user_name(String to_user_name) {
        this.to_user_name = to_user_name;
    }

    public void setCustom(CustomMsg custom) {
        this.custom = custom;
    }
}
