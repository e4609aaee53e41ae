/*
 * Confirmation dialog that displays hospital, department, bed number and date from a BedInfo
 * passed in its arguments, together with an order id. Tapping the title closes it. Tapping confirm
 * sends notifyTransfer and, on success, posts a plain String event on the default EventBus before
 * closing.
 */
package com.albevel.doctor.biz.transfer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allen.library.SuperTextView;
import com.albevel.doctor.R;
import com.albevel.doctor.fragment.BaseQueueDialogFragment;
import com.albevel.doctor.model.transfer.BedInfo;
import com.albevel.doctor.network.DoctorApi;
import com.albevel.doctor.network.ResultSubscriber;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows the bed details from BedInfoDialogFragment's result for an order. Confirming calls
 * notifyTransfer for that order.
 */
public class TranNotifyDialogFragment extends BaseQueueDialogFragment implements View.OnClickListener {

    private TextView titleView, hospitalView, departmentView, bedNumView, timeView;
    private SuperTextView confirmButton;

    private int orderId;

    /**
     * The BedInfo travels as a Serializable under key_bed_info_obj and is read back in bindViews
     * with the same key.
     */
    public static TranNotifyDialogFragment newInstance(BedInfo bedInfo, int orderId) {
        TranNotifyDialogFragment dialogFragment = new TranNotifyDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_bed_info_obj", bedInfo);
        bundle.putInt("key_order_id", orderId);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle state) {
        View root = inflater.inflate(R.layout.fragment_transfer_notify_content, parent, false);
        bindViews(root);
        return root;
    }

    private void bindViews(View root) {
        BedInfo bedInfo = (BedInfo) getArguments().getSerializable("key_bed_info_obj");
        // Without a BedInfo, or with a non-positive order id, the method returns before finding
        // views or setting listeners, so the dialog shows its bare layout and ignores taps.
        if (bedInfo == null) return;

        orderId = getArguments().getInt("key_order_id");
        if (orderId <= 0) return;

        titleView = root.findViewById(R.id.tvTitle);
        titleView.setOnClickListener(this);
        hospitalView = root.findViewById(R.id.tvHospital);
        departmentView = root.findViewById(R.id.tvDepartment);
        bedNumView = root.findViewById(R.id.tvNumber);
        timeView = root.findViewById(R.id.tvTime);
        confirmButton = root.findViewById(R.id.tvConfirm);
        confirmButton.setOnClickListener(this);

        hospitalView.setText(bedInfo.getHospital());
        departmentView.setText(bedInfo.getDept());
        bedNumView.setText(bedInfo.getBedNo());
        timeView.setText(bedInfo.getDate());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTitle:
                dismiss(); break;

            case R.id.tvConfirm:{
                // orderId was set in bindViews, and this branch runs only when bindViews got past
                // both checks, because only then is the confirm listener attached.
                DoctorApi.getInstance().notifyTransfer(orderId, new ResultSubscriber<Void>(disposable) {
                    @Override
                    public void onSuccess(Void data) {
                        // Subscribers must take a String parameter and compare it to this exact
                        // text. Nothing is posted when the request fails, and the dialog then
                        // stays open.
                        EventBus.getDefault()
                                .post("event_tran_notify_success");
                        dismiss();
                    }
                });
            }
        }
    }
}
