package com.albevel.doctor.biz.consult.adapter;

import com.allen.library.SuperTextView;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albevel.doctor.R;
import com.albevel.doctor.app.AppManager;
import com.albevel.doctor.model.consult.Doctor;
import com.albevel.doctor.util.CommonUtil;

public class AllDoctorsListAdapter extends DoctorsListAdapter {
    public AllDoctorsListAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convertDoctor(BaseViewHolder helper, Doctor doctor) {
        super.convertDoctor(helper, doctor);
        SuperTextView actionView = helper.getView(R.id.tvAction);
        // super runs first so name, text and click binding are set before the colour override. The
        // button is greyed when status is above 0 or the doctor id equals getUserId().
        if (doctor.getStatus() > 0 || doctor.getDoctorId() == AppManager.getInstance().getUserId()) {
            actionView.setShapeSolidColor(CommonUtil.getColor(R.color.color_button_disable));
        } else {
            actionView.setShapeSolidColor(CommonUtil.getColor(R.color.color_tab_text_selected));
        }
        actionView.setUseShape();
    }
}
