// Stand-in for Aurora IMUI (cn.jiguang.imui): binds a photo message row (the photo through the
// ImageLoader, and what BaseMessageViewHolder binds for every row).
package cn.jiguang.imui.messages;

import android.view.View;
import android.widget.ImageView;

import cn.jiguang.imui.R;
import cn.jiguang.imui.commons.models.IMessage;

public class PhotoViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {

    private ImageView mPhotoIv;

    public PhotoViewHolder(View itemView, boolean isSender) {
        super(itemView);
        mIsSender = isSender;
        mPhotoIv = (ImageView) itemView.findViewById(R.id.aurora_iv_msgitem_photo);
    }

    @Override
    public void onBind(final MESSAGE message) {
        mPhotoIv.setImageDrawable(null);
        if (mImageLoader != null && message.getMediaFilePath() != null) {
            mImageLoader.loadImage(mPhotoIv, message.getMediaFilePath());
        }
        bindCommon(message, mPhotoIv);
    }
}
