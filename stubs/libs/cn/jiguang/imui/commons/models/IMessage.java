// Stand-in for Aurora IMUI (cn.jiguang.imui): a message shown by MsgListAdapter.
package cn.jiguang.imui.commons.models;

public interface IMessage {

    String getMsgId();

    IUser getFromUser();

    String getTimeString();

    MessageType getType();

    MessageStatus getMessageStatus();

    String getText();

    String getMediaFilePath();

    long getDuration();

    String getProgress();

    /**
     * Only text and image; IMUI also has voice, video.
     */
    enum MessageType {
        SEND_TEXT,
        RECEIVE_TEXT,
        SEND_IMAGE,
        RECEIVE_IMAGE
    }

    enum MessageStatus {
        SEND_GOING,
        SEND_SUCCEED,
        SEND_FAILED,
        RECEIVE_SUCCEED
    }
}
