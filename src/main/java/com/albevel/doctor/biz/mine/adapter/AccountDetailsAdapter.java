/*
 * Binds each AccountDetail in a RecyclerView list to one row of the layout passed to the
 * constructor, through BaseQuickAdapter's convert callback.
 */
package com.albevel.doctor.biz.mine.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albevel.doctor.R;
import com.albevel.doctor.model.consult.AccountDetail;

public class AccountDetailsAdapter extends BaseQuickAdapter<AccountDetail, BaseViewHolder> {

    public AccountDetailsAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder holder, AccountDetail item) {
        bindDetail(holder, item);
    }

    /**
     * Copies the title, creation time and the preformatted balance and amount strings into four
     * TextViews, so any row layout given to this adapter must contain all four ids.
     */
    protected void bindDetail(BaseViewHolder holder, AccountDetail detail) {
        holder.setText(R.id.tvType, detail.getTitle())
                .setText(R.id.tvTime, detail.getCreateTime())
                .setText(R.id.tvBalance, detail.getStrbalance())
                .setText(R.id.tvChange, detail.getStramount());
    }
}
