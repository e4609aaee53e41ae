/*
 * Binds one patient per row: real name, gender name and age, phone, and an action button whose
 * visibility and text are set for the whole adapter and whose colour and enabled state follow the
 * patient's status.
 */
package com.albevel.doctor.biz.consult.adapter;

import android.view.View;

import com.allen.library.SuperTextView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albevel.doctor.R;
import com.albevel.doctor.app.AppManager;
import com.albevel.doctor.model.consult.Patient;
import com.albevel.doctor.util.CommonUtil;

import java.util.Locale;

/**
 * 我的患者列表适配器
 */
public class MyPatientsAdapter extends BaseQuickAdapter<Patient, BaseViewHolder> {
    /**
     * False hides the button with INVISIBLE, which keeps its space in the row.
     */
    private boolean actionVisible = true;
    private String actionText = "";

    public MyPatientsAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, Patient item) {
        convertPatient(helper, item);
    }

    protected void convertPatient(BaseViewHolder helper, Patient item) {
        // Gender and age are separated by three spaces; the age fills the age template and the
        // phone the phone template.
        helper.setText(R.id.tvName, item.getRealName())
                .setText(R.id.tvSex, CommonUtil.getGenderName(item.getSex()) + "   "
                        + String.format(Locale.CHINA, AppManager.getInstance().getString(R.string.age_template), item.getAge()))
                .setText(R.id.tvPhone, String.format(Locale.CHINA, AppManager.getInstance().getString(R.string.phone_template), item.getMobile()))
                .addOnClickListener(R.id.tvAction);
        SuperTextView actionView = helper.getView(R.id.tvAction);
        actionView.setVisibility(actionVisible ? View.VISIBLE : View.INVISIBLE);
        // Only STATUS_HAS_APPOINTMENT is greyed, but only STATUS_NO_APPOINTMENT is enabled, so any
        // other status shows the normal colour on a button that cannot be tapped.
        if (item.getStatus() == Patient.STATUS_HAS_APPOINTMENT) {
            actionView.setShapeSolidColor(CommonUtil.getColor(R.color.color_button_disable));
        } else {
            actionView.setShapeSolidColor(CommonUtil.getColor(R.color.color_tab_text_selected));
        }
        actionView.setUseShape();
        actionView.setCenterString(actionText);
        actionView.setEnabled(item.getStatus() == Patient.STATUS_NO_APPOINTMENT);
    }

    public void setActionVisible(boolean actionVisible) {
        this.actionVisible = actionVisible;
    }

    /**
     * Like actionVisible, this applies to rows bound after the call; nothing here refreshes rows
     * already shown.
     */
    public void setActionText(String actionText) {
        this.actionText = actionText;
    }
}
