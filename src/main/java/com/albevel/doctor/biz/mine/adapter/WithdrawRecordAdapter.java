/*
 * Binds each WithdrawRecord to one row of the layout passed to the constructor, showing its
 * preformatted amount string and its creation time.
 */
package com.albevel.doctor.biz.mine.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albevel.doctor.R;
import com.albevel.doctor.model.mine.WithdrawRecord;

public class WithdrawRecordAdapter extends BaseQuickAdapter<WithdrawRecord, BaseViewHolder> {

    public WithdrawRecordAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder holder, WithdrawRecord item) {
        bindRecord(holder, item);
    }

    /**
     * Called from convert for every row; the row layout must contain both tvAmount and tvTime.
     */
    protected void bindRecord(BaseViewHolder holder, WithdrawRecord record) {
        holder.setText(R.id.tvAmount, record.getStrAmount())
                .setText(R.id.tvTime, record.getCreateTime());
    }

}
