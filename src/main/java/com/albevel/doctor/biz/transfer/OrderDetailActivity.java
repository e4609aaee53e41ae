/*
 * Screen that loads one transfer order by id and fills read-only fields with its patient,
 * destination, origin and ambulance details. The id comes from the intent built by createIntent.
 * initView sets the layout and finds the views only for a positive id, then loadDetail fetches the
 * order and writes each field in the success callback. When the order's status is
 * STATUS_NO_ARRANGE, the destination section is hidden.
 */
package com.albevel.doctor.biz.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albevel.doctor.R;
import com.albevel.doctor.activity.BaseToolbarActivity;
import com.albevel.doctor.annotation.ToolbarConfig;
import com.albevel.doctor.model.transfer.TransferOrderDetail;
import com.albevel.doctor.network.DoctorApi;
import com.albevel.doctor.network.ResultSubscriber;
import com.albevel.doctor.util.CommonUtil;

@ToolbarConfig(titleRes = R.string.order_detail)
public class OrderDetailActivity extends BaseToolbarActivity {

    private TextView orderTypeView, orderStateView, orderNumView, patientView, genderView, ageView,
            phoneView, toHospitalView, departmentView, doctorView, bedNumView, timeView,
            fromHospitalView, fromDepartmentView, fromDoctorView, ambulanceView;

    private LinearLayout toLayout;

    /**
     * Builds the intent this activity expects; initView reads the id back with the same key.
     */
    public static Intent createIntent(Context context, int orderId) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("key_order_id", orderId);
        return intent;
    }

    @Override
    protected void initView(Bundle bundle) {
        super.initView(bundle);
        // A missing extra yields 0, which the check below treats as no order.
        int orderId = getIntent().getIntExtra("key_order_id", 0);

        // For a zero or negative id no content view is set and no request is made, so the view
        // fields stay null and loadDetail is never called.
        if (orderId > 0) {
            setContentView(R.layout.activity_order_detail);
            orderTypeView = findViewById(R.id.tvOrderType);
            orderStateView = findViewById(R.id.tvOrderState);
            orderNumView = findViewById(R.id.tvOrderNum);
            patientView = findViewById(R.id.tvPatient);
            genderView = findViewById(R.id.tvGender);
            ageView = findViewById(R.id.tvAge);
            phoneView = findViewById(R.id.tvPhone);
            toHospitalView = findViewById(R.id.tvToHospital);
            departmentView = findViewById(R.id.tvDepartment);
            doctorView = findViewById(R.id.tvDoctor);
            bedNumView = findViewById(R.id.tvBedNum);
            timeView = findViewById(R.id.tvTime);
            fromHospitalView = findViewById(R.id.tvFromHospital);
            fromDepartmentView = findViewById(R.id.tvFromDepartment);
            fromDoctorView = findViewById(R.id.tvFromDoctor);
            ambulanceView = findViewById(R.id.tvAmbulance);
            toLayout = findViewById(R.id.llTo);

            loadDetail(orderId);
        }

    }

    private void loadDetail(int orderId) {
        DoctorApi.getInstance().getTransferDetail(orderId, new ResultSubscriber<TransferOrderDetail>(disposable) {
            @Override
            public void onSuccess(TransferOrderDetail data) {
                // A successful response without data leaves the screen as laid out.
                if (data == null) return;

                // Most fields use append, so each value is added after whatever text the layout
                // already gives the view, and a second successful load would add it again.
                orderTypeView.append(CommonUtil.nullToEmpty(data.getTitle()));
                // The order state here and the ambulance remark below replace the view's text
                // instead of appending to it.
                orderStateView.setText(CommonUtil.nullToEmpty(data.getCheckRemark()));
                orderNumView.append(CommonUtil.nullToEmpty(data.getOrderNo()));
                patientView.append(CommonUtil.nullToEmpty(data.getPatientName()));
                genderView.append(CommonUtil.nullToEmpty(data.getSex()));
                ageView.append(CommonUtil.nullToEmpty(data.getAge()));
                phoneView.append(CommonUtil.nullToEmpty(data.getMobile()));
                toHospitalView.append(CommonUtil.nullToEmpty(data.getToHospital()));
                departmentView.append(CommonUtil.nullToEmpty(data.getToDept()));
                doctorView.append(CommonUtil.nullToEmpty(data.getToDoctor()));
                bedNumView.append(CommonUtil.nullToEmpty(data.getBedNumber()));
                timeView.append(CommonUtil.nullToEmpty(data.getTransferDate()));
                fromHospitalView.append(CommonUtil.nullToEmpty(data.getFromHospital()));
                fromDepartmentView.append(CommonUtil.nullToEmpty(data.getFromDept()));
                fromDoctorView.append(CommonUtil.nullToEmpty(data.getFromDoctor()));
                ambulanceView.setText(CommonUtil.nullToEmpty(data.getAmbulanceRemark()));

                // The llTo section is only ever hidden here, never shown, so otherwise its
                // visibility stays as the layout defines it; all values above are written
                // regardless of status.
                if (data.getTransferStatus() == TransferOrderDetail.STATUS_NO_ARRANGE) {
                    toLayout.setVisibility(View.GONE);
                }

            }
        });
    }


}
