// Stand-in for Aurora IMUI (cn.jiguang.imui): the base of the row holders that MsgListAdapter
// makes from HoldersConfig, through their (View itemView, boolean isSender) constructor. It binds
// what the text and photo rows have alike: the sender's avatar, the time and name when the row has
// them, the sending and failed-send status views, and the click on the message's bubble.
package cn.jiguang.imui.messages;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.imui.R;
import cn.jiguang.imui.commons.ImageLoader;
import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.commons.models.IUser;

public abstract class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {

    protected Context mContext;
    protected boolean mIsSender;
    protected ImageLoader mImageLoader;
    protected MsgListAdapter.OnMsgClickListener<MESSAGE> mMsgClickListener;
    protected MsgListAdapter.OnMsgStatusViewClickListener<MESSAGE> mMsgStatusViewClickListener;

    private final ImageView mAvatarIv;
    private final TextView mDateTv;
    private final TextView mDisplayNameTv;
    private final View mResendView;
    private final View mSendingView;

    public BaseMessageViewHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        mAvatarIv = (ImageView) itemView.findViewById(R.id.aurora_iv_msgitem_avatar);
        mDateTv = (TextView) itemView.findViewById(R.id.aurora_tv_msgitem_date);
        mDisplayNameTv = (TextView) itemView.findViewById(R.id.aurora_tv_msgitem_display_name);
        mResendView = itemView.findViewById(R.id.aurora_ib_msgitem_resend);
        mSendingView = itemView.findViewById(R.id.aurora_pb_msgitem_sending);
    }

    public abstract void onBind(MESSAGE message);

    /** Binds the parts every row has; a tap on the bubble reaches the message-click listener. */
    protected void bindCommon(final MESSAGE message, View bubble) {
        IUser user = message.getFromUser();
        if (mAvatarIv != null) {
            mAvatarIv.setImageDrawable(null);
            if (user != null && !TextUtils.isEmpty(user.getAvatarFilePath()) && mImageLoader != null) {
                mAvatarIv.setVisibility(View.VISIBLE);
                mImageLoader.loadAvatarImage(mAvatarIv, user.getAvatarFilePath());
            }
        }
        if (mDateTv != null) {
            String time = message.getTimeString();
            mDateTv.setVisibility(TextUtils.isEmpty(time) ? View.GONE : View.VISIBLE);
            mDateTv.setText(time);
        }
        if (mDisplayNameTv != null) {
            mDisplayNameTv.setText(user == null ? "" : user.getDisplayName());
        }
        IMessage.MessageStatus status = message.getMessageStatus();
        if (mSendingView != null) {
            mSendingView.setVisibility(status == IMessage.MessageStatus.SEND_GOING ? View.VISIBLE : View.GONE);
        }
        if (mResendView != null) {
            mResendView.setVisibility(status == IMessage.MessageStatus.SEND_FAILED ? View.VISIBLE : View.GONE);
            mResendView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMsgStatusViewClickListener != null) {
                        mMsgStatusViewClickListener.onStatusViewClick(message);
                    }
                }
            });
        }
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMsgClickListener != null) {
                    mMsgClickListener.onMessageClick(message);
                }
            }
        });
    }
}
