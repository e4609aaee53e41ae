/*
 * Dialog that collects where and when a patient on a transfer order goes in: hospital, department,
 * bed number, a date from a wheel picker and a time slot from a bottom list. The order id arrives
 * through the arguments set by newInstance and is read when the view is built. On confirm, all
 * five fields must be non-empty; then submitTransfer is called. Only on success is a BedInfoEvent
 * posted on the default EventBus and the dialog closed. The date picker is built in initViews and
 * shown from onClick, so onClick relies on the view having been created first.
 */
package com.albevel.doctor.biz.transfer;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allen.library.SuperTextView;
import com.bigkoo.pickerview.TimePickerView;
import com.albevel.doctor.R;
import com.albevel.doctor.fragment.BaseQueueDialogFragment;
import com.albevel.doctor.model.consult.Order;
import com.albevel.doctor.model.transfer.BedInfo;
import com.albevel.doctor.network.DoctorApi;
import com.albevel.doctor.network.ResultSubscriber;
import com.albevel.doctor.util.CommonUtil;
import com.albevel.doctor.util.ToastUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BedInfoDialogFragment extends BaseQueueDialogFragment implements View.OnClickListener {

    private EditText hospitalEdit, departmentEdit, bedNumEdit;
    private TextView transInDateView, transInTimeView;
    private SuperTextView confirmButton;

    private TimePickerView datePicker;
    private RelativeLayout rootLayout;

    /**
     * Order the submission is made for; read from the arguments in onCreateView.
     */
    private int orderId;

    /**
     * Use this factory to create the dialog, because onCreateView reads the order id from the
     * argument bundle it sets, under the key key_order_id.
     */
    public static BedInfoDialogFragment newInstance(int orderId) {
        BedInfoDialogFragment dialogFragment = new BedInfoDialogFragment();
        Bundle args = new Bundle();
        args.putInt("key_order_id", orderId);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle state) {
        View root = inflater.inflate(R.layout.fragment_bed_info, parent, false);

        orderId = getArguments().getInt("key_order_id");

        initViews(root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // All three click targets are wired to this listener in initViews.
        switch (v.getId()) {
            case R.id.tvTransInDate:
                datePicker.show(); break;

            case R.id.tvTransInTime:
                // Shows the time slot options as a bottom list. The chosen label text itself goes
                // into transInTimeView, and that text is what getTimeSlotCode receives on confirm.
                com.hss01248.dialog.StyledDialog.buildBottomItemDialog(
                        CommonUtil.getTimeSlotOptions(getActivity()), null, new com.hss01248.dialog.interfaces.MyItemDialogListener() {
                            @Override
                            public void onItemClick(CharSequence text, int index) {
                                transInTimeView.setText(text);
                            }
                        }).show();
                break;

            case R.id.tvConfirm: {
                String hospital = hospitalEdit.getText().toString().trim();
                String department = departmentEdit.getText().toString().trim();
                String bedNum = bedNumEdit.getText().toString().trim();
                String transInDate = transInDateView.getText().toString().trim();
                String transInTime = transInTimeView.getText().toString().trim();
                // Fields are checked in form order, and the first empty one shows its hint toast
                // and stops, so one tap produces at most one message and no request.
                if (TextUtils.isEmpty(hospital)) {
                    ToastUtil.showToast(R.string.hospital_hint);
                    return;
                }
                if (TextUtils.isEmpty(department)) {
                    ToastUtil.showToast(R.string.department_hint);
                    return;
                }
                if (TextUtils.isEmpty(bedNum)) {
                    ToastUtil.showToast(R.string.bed_number_hint);
                    return;
                }
                if (TextUtils.isEmpty(transInDate)) {
                    ToastUtil.showToast(R.string.tran_in_date_hint);
                    return;
                }
                if (TextUtils.isEmpty(transInTime)) {
                    ToastUtil.showToast(R.string.tran_in_time_hint);
                    return;
                }
                // The displayed time slot label is turned back into a code for the request, while
                // the event below carries the label as shown. The anonymous subscriber can capture
                // these locals because they are never reassigned.
                DoctorApi.getInstance().submitTransfer(orderId, 1, hospital, department, bedNum,
                        transInDate, CommonUtil.getTimeSlotCode(getActivity(), transInTime),
                        new ResultSubscriber<Order>(disposable) {
                            @Override
                            public void onSuccess(Order data) {
                                // Posted only from onSuccess, so no event is sent when the request
                                // fails; the BedInfo is built from the same trimmed values that
                                // were submitted.
                                org.greenrobot.eventbus.EventBus.getDefault()
                                        .post(new BedInfoEvent(new BedInfo(hospital, department, bedNum,
                                                transInDate, transInTime)));
                                // Closing happens only here, so after a failed request this
                                // fragment does not dismiss itself and the fields keep their
                                // values.
                                dismiss();
                            }
                        });

            }
        }
    }

    private void initViews(View root) {
        rootLayout = root.findViewById(R.id.llRoot);
        hospitalEdit = root.findViewById(R.id.etHospital);
        departmentEdit = root.findViewById(R.id.etDepartment);
        bedNumEdit = root.findViewById(R.id.etBedNum);
        transInDateView = root.findViewById(R.id.tvTransInDate);
        transInDateView.setOnClickListener(this);
        transInTimeView = root.findViewById(R.id.tvTransInTime);
        transInTimeView.setOnClickListener(this);
        confirmButton = root.findViewById(R.id.tvConfirm);
        confirmButton.setOnClickListener(this);

        // Built once per view creation. Only year, month and day are enabled, and the range runs
        // from now to the value from getYearsLater(10).
        datePicker = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Formats the picked day as a four-digit year, a two-digit month and a two-digit
                // day separated by hyphens; this string is later sent as transInDate unchanged.
                transInDateView.setText(String.format(Locale.CHINA, "%tY-%<tm-%<td", date.getTime()));
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setTitleColor(Color.parseColor("#808A9C"))
                .setSubmitText(getString(R.string.common_confirm))
                .setCancelText(getString(R.string.common_cancel))
                .setTitleText(getString(R.string.diagnose_date_title))
                .setTitleSize(23)
                .isCyclic(false)
                .setRangDate(Calendar.getInstance(), CommonUtil.getYearsLater(10))
                .setLabel("年", "月", "日", "", "", "")
                .setContentSize(17)
                .setDecorView(rootLayout)
                .setDate(Calendar.getInstance()).build();

    }
}
