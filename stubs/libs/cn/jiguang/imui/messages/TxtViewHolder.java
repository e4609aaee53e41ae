// Stand-in for Aurora IMUI (cn.jiguang.imui): binds a text message row (the text, the sender's
// avatar, the time and name when the row has them, the failed-send status view when it has one).
package cn.jiguang.imui.messages;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.imui.R;
import cn.jiguang.imui.commons.models.IMessage;

public class TxtViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {

    private TextView mMsgTv;
    private ImageView mAvatarIv;
    private TextView mDateTv;
    private TextView mDisplayNameTv;
    private View mResendView;
    private View mSendingView;

    public TxtViewHolder(View itemView, boolean isSender) {
        super(itemView);
        mIsSender = isSender;
        mMsgTv = (TextView) itemView.findViewById(R.id.aurora_tv_msgitem_message);
        mAvatarIv = (ImageView) itemView.findViewById(R.id.aurora_iv_msgitem_avatar);
        mDateTv = (TextView) itemView.findViewById(R.id.aurora_tv_msgitem_date);
        mDisplayNameTv = (TextView) itemView.findViewById(R.id.aurora_tv_msgitem_display_name);
        mResendView = itemView.findViewById(R.id.aurora_ib_msgitem_resend);
        mSendingView = itemView.findViewById(R.id.aurora_pb_msgitem_sending);
    }

    @Override
    public void onBind(final MESSAGE message) {
        mMsgTv.setText(message.getText());
        MessageRows.bindCommon(this, message, mAvatarIv, mDateTv, mDisplayNameTv, mResendView,
            mSendingView);
        mMsgTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMsgClickListener != null) {
                    mMsgClickListener.onMessageClick(message);
                }
            }
        });
    }
}
