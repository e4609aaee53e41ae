// Stand-in for Aurora IMUI (cn.jiguang.imui): what the text and photo rows bind alike (avatar,
// time, display name, sending and failed-send status views).
package cn.jiguang.imui.messages;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.commons.models.IUser;

final class MessageRows {

    private MessageRows() {
    }

    static <MESSAGE extends IMessage> void bindCommon(final BaseMessageViewHolder<MESSAGE> holder,
                                                      final MESSAGE message, ImageView avatarIv,
                                                      TextView dateTv, TextView displayNameTv,
                                                      View resendView, View sendingView) {
        IUser user = message.getFromUser();
        if (avatarIv != null) {
            avatarIv.setImageDrawable(null);
            if (user != null && !TextUtils.isEmpty(user.getAvatarFilePath())
                && holder.mImageLoader != null) {
                avatarIv.setVisibility(View.VISIBLE);
                holder.mImageLoader.loadAvatarImage(avatarIv, user.getAvatarFilePath());
            }
        }
        if (dateTv != null) {
            String time = message.getTimeString();
            if (TextUtils.isEmpty(time)) {
                dateTv.setVisibility(View.GONE);
            } else {
                dateTv.setVisibility(View.VISIBLE);
                dateTv.setText(time);
            }
        }
        if (displayNameTv != null) {
            displayNameTv.setText(user == null ? "" : user.getDisplayName());
        }
        IMessage.MessageStatus status = message.getMessageStatus();
        if (sendingView != null) {
            sendingView.setVisibility(status == IMessage.MessageStatus.SEND_GOING ? View.VISIBLE
                : View.GONE);
        }
        if (resendView != null) {
            resendView.setVisibility(status == IMessage.MessageStatus.SEND_FAILED ? View.VISIBLE
                : View.GONE);
            resendView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.mMsgStatusViewClickListener != null) {
                        holder.mMsgStatusViewClickListener.onStatusViewClick(message);
                    }
                }
            });
        }
    }
}
