package com.albevel.doctor.widget.progress;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albevel.doctor.R;

/**
 * Binds one ProgressItem per row: the icon into ivIcon, the text into tvContent.
 */
public class ProgressItemAdapter extends BaseQuickAdapter<ProgressItem, BaseViewHolder> {

    public ProgressItemAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ProgressItem item) {
        helper.setImageResource(R.id.ivIcon, item.getIcon());
        helper.setText(R.id.tvContent, item.getText());
    }
}
