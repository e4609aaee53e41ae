/*
 * Binds one doctor per row: name, job title, hospital and department joined by a space, specialty,
 * avatar with a default image, and the action button's text. convert passes to convertDoctor,
 * which AllDoctorsListAdapter overrides, calling it first and then recolouring the button.
 */
package com.albevel.doctor.biz.consult.adapter;

import android.text.TextUtils;

import com.allen.library.SuperTextView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albevel.doctor.R;
import com.albevel.doctor.imageLoader.AppImageLoader;
import com.albevel.doctor.model.consult.Doctor;

/**
 * 医生列表适配器
 */
public class DoctorsListAdapter extends BaseQuickAdapter<Doctor, BaseViewHolder> {
    /**
     * One button text for every row; set it before rows bind, since setActionText does not refresh
     * rows already shown.
     */
    private String actionText = "";

    public DoctorsListAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, Doctor item) {
        convertDoctor(helper, item);
    }

    protected void convertDoctor(BaseViewHolder helper, Doctor item) {
        // addOnClickListener on tvAction makes its taps reach the adapter's item child click
        // listener.
        helper.setText(R.id.tvName, item.getName())
                .setText(R.id.tvJobTitle, item.getTitle())
                .setText(R.id.tvDepartment, item.getHospitalName() + " " + item.getDeptName())
                .addOnClickListener(R.id.tvAction)
                .setText(R.id.tvSpeciality, item.getSpecialty());
        AppImageLoader.getInstance().display(item.getAvatar(),
                R.drawable.ic_default_avatar,
                helper.getView(R.id.ivAvatar));
        SuperTextView actionView = helper.getView(R.id.tvAction);
        actionView.setCenterString(TextUtils.isEmpty(actionText) ? "" : actionText);
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }
}
