// Stand-in for Aurora IMUI (cn.jiguang.imui): binds a photo message row (the photo through the
// ImageLoader, the sender's avatar, the time and name when the row has them).
package cn.jiguang.imui.messages;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.imui.R;
import cn.jiguang.imui.commons.models.IMessage;

public class PhotoViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {

    private ImageView mPhotoIv;
    private ImageView mAvatarIv;
    private TextView mDateTv;
    private TextView mDisplayNameTv;
    private View mResendView;
    private View mSendingView;

    public PhotoViewHolder(View itemView, boolean isSender) {
        super(itemView);
        mIsSender = isSender;
        mPhotoIv = (ImageView) itemView.findViewById(R.id.aurora_iv_msgitem_photo);
        mAvatarIv = (ImageView) itemView.findViewById(R.id.aurora_iv_msgitem_avatar);
        mDateTv = (TextView) itemView.findViewById(R.id.aurora_tv_msgitem_date);
        mDisplayNameTv = (TextView) itemView.findViewById(R.id.aurora_tv_msgitem_display_name);
        mResendView = itemView.findViewById(R.id.aurora_ib_msgitem_resend);
        mSendingView = itemView.findViewById(R.id.aurora_pb_msgitem_sending);
    }

    @Override
    public void onBind(final MESSAGE message) {
        mPhotoIv.setImageDrawable(null);
        if (mImageLoader != null && message.getMediaFilePath() != null) {
            mImageLoader.loadImage(mPhotoIv, message.getMediaFilePath());
        }
        MessageRows.bindCommon(this, message, mAvatarIv, mDateTv, mDisplayNameTv, mResendView,
            mSendingView);
        mPhotoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMsgClickListener != null) {
                    mMsgClickListener.onMessageClick(message);
                }
            }
        });
    }
}
