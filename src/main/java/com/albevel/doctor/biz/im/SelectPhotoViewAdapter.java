/*
 * Binds photo paths in which an empty path stands for an add slot. Such a slot shows only the add
 * control, while a real path shows the photo and a delete control. Clicks on either control are
 * left to whoever listens on the adapter.
 */
package com.albevel.doctor.biz.im;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albevel.doctor.R;
import com.albevel.doctor.imageLoader.AppImageLoader;

public  class SelectPhotoViewAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public SelectPhotoViewAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        bindPhoto(helper, item);
    }


    protected void bindPhoto(BaseViewHolder viewHolder, String path){
        // addOnClickListener routes taps on the delete and add controls to the adapter's
        // child-click listener instead of the row click.
        viewHolder.setVisible(R.id.ivPhoto,!TextUtils.isEmpty(path))
                .setVisible(R.id.tvAdd,TextUtils.isEmpty(path))
                .setVisible(R.id.ivDelete,!TextUtils.isEmpty(path))
                .addOnClickListener(R.id.ivDelete)
                .addOnClickListener(R.id.tvAdd);
        ImageView imageView = viewHolder.getView(R.id.ivPhoto);
        // The image load still runs for an empty path, even though the photo view is hidden then.
        AppImageLoader.getInstance().displayImage(path,imageView);
    }

}
