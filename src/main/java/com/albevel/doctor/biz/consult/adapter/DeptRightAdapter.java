/*
 * Binds each child department row by putting its name in tvName; convert passes to
 * convertDepartment, which a subclass can override to change the binding.
 */
package com.albevel.doctor.biz.consult.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albevel.doctor.R;
import com.albevel.doctor.model.consult.ChildrenDepartment;

public class DeptRightAdapter extends BaseQuickAdapter<ChildrenDepartment, BaseViewHolder> {
    public DeptRightAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChildrenDepartment item) {
        convertDepartment(helper, item);
    }

    protected void convertDepartment(BaseViewHolder helper, ChildrenDepartment item) {
        helper.setText(R.id.tvName, item.getDeptName());
    }
}
