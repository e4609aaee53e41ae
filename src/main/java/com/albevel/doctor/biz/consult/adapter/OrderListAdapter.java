/*
 * Binds one order per row: doctor name, status name and creation time, each through a string
 * template, plus an action button. The button's text, enabled state and colour come from three
 * helpers keyed on the adapter's type and the order's numeric status, the same two values
 * ConsultantFragment.onOrderAction uses to decide what a tap does.
 */
package com.albevel.doctor.biz.consult.adapter;

import android.support.annotation.StringRes;

import com.allen.library.SuperTextView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albevel.doctor.R;
import com.albevel.doctor.app.AppManager;
import com.albevel.doctor.model.consult.Order;
import com.albevel.doctor.util.CommonUtil;

import java.util.Locale;

/**
 * 问诊单列表适配器
 */
public class OrderListAdapter extends BaseQuickAdapter<Order, BaseViewHolder> {
    /**
     * 1 邀请专家单 2 转诊单 3 远程诊断单
     */
    private int type;

    /**
     * type is fixed at construction; ConsultantFragment passes its biz type.
     */
    public OrderListAdapter(int layoutResId, int type) {
        super(layoutResId);
        this.type = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, Order item) {
        convertOrder(helper, item);
    }

    protected void convertOrder(BaseViewHolder helper, Order item) {
        helper.setText(R.id.tvName, String.format(Locale.CHINA, AppManager.getInstance().getString(R.string.order_doctor_name_template), item.getName()))
                .setText(R.id.tvState, String.format(Locale.CHINA, AppManager.getInstance().getString(R.string.order_status_template), item.getInviteStatusName()))
                .setText(R.id.tvTime, String.format(Locale.CHINA, AppManager.getInstance().getString(R.string.order_time_template), item.getCreateTime()))
                .addOnClickListener(R.id.tvAction);
        SuperTextView actionView = helper.getView(R.id.tvAction);
        // One status value feeds all three helpers, so text, enabled state and colour are decided
        // together.
        int status = item.getStatus();
        actionView.setCenterString(AppManager.getInstance().getString(getButtonTextRes(status)));
        actionView.setEnabled(isActionEnabled(status));
        actionView.setShapeSolidColor(getButtonColor(status));
        actionView.setUseShape();
    }

    /**
     * Only the consult type limits the button: enabled for status 10 or 20, disabled otherwise.
     * Transfer, diagnose and any unknown type are enabled at every status; a transfer at 50, for
     * example, stays tappable and opens the order detail.
     */
    private boolean isActionEnabled(int status) {
        boolean enabled;
        switch (type) {
            case Order.ORDER_TYPE_CONSULT:
                if (status == 10 || status == 20) {
                    enabled = true;
                } else {
                    enabled = false;
                }
                break;
            default:
                enabled = true;
                break;
        }
        return enabled;
    }

    /**
     * Consult uses the warning colour at 10, the selected colour at 20 and the disabled colour
     * otherwise; diagnose uses the selected colour at 10 or 20 and the disabled colour otherwise;
     * transfer and unknown types always get the selected colour. Example: a diagnose order at 50
     * is grey yet still enabled, and a tap there does nothing in onOrderAction.
     */
    private int getButtonColor(int status) {
        int color;
        switch (type) {
            case Order.ORDER_TYPE_CONSULT:
                switch (status) {
                    case 10:
                        color = CommonUtil.getColor(R.color.color_warning_text);
                        break;
                    case 20:
                        color = CommonUtil.getColor(R.color.color_tab_text_selected);
                        break;
                    default:
                        color = CommonUtil.getColor(R.color.color_button_disable);
                        break;
                }
                break;
            case Order.ORDER_TYPE_DIAGNOSE:
                switch (status) {
                    case 10:
                    case 20:
                        color = CommonUtil.getColor(R.color.color_tab_text_selected);
                        break;
                    default:
                        color = CommonUtil.getColor(R.color.color_button_disable);
                        break;
                }
                break;
            default:
                color = CommonUtil.getColor(R.color.color_tab_text_selected);
                break;
        }
        return color;
    }

    @StringRes
    private int getButtonTextRes(int status) {
        int textRes;
        switch (type) {
            case Order.ORDER_TYPE_CONSULT:
                switch (status) {
                    case 10:
                        textRes = R.string.order_button_cancel;
                        break;
                    case 20:
                        textRes = R.string.order_button_chat;
                        break;
                    default:
                        textRes = R.string.order_button_finished;
                        break;
                }
                break;
            case Order.ORDER_TYPE_TRANSFER:
                switch (status) {
                    case 10:
                        textRes = R.string.order_button_chat;
                        break;
                    case 20:
                        textRes = R.string.order_button_chat;
                        break;
                    default:
                        textRes = R.string.order_button_finished;
                        break;
                }
                break;
            case Order.ORDER_TYPE_DIAGNOSE:
                switch (status) {
                    case 10:
                        textRes = R.string.order_button_chat;
                        break;
                    case 20:
                        textRes = R.string.order_button_chat;
                        break;
                    default:
                        textRes = R.string.order_button_finished;
                        break;
                }
                break;
            default:
                textRes = R.string.common_empty_string;
                break;
        }
        return textRes;
    }
}
