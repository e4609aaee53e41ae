/*
 * Collects a fee, a date and a time slot for one order and sends them to the server as a diagnosis
 * confirmation. newInstance puts the order id in the arguments, and initViews reads it back,
 * attaches click listeners and builds a date-only picker. onClick handles every tap: the title
 * closes the dialog, the date and time views open pickers that write their choice back into those
 * views, and confirm reads the three views, checks them and submits. On success it posts an
 * EventBus event and dismisses the dialog.
 */
package com.albevel.doctor.biz.diagnose;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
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
import com.albevel.doctor.network.DoctorApi;
import com.albevel.doctor.network.ResultSubscriber;
import com.albevel.doctor.util.CommonUtil;
import com.albevel.doctor.util.DecimalInputFilter;
import com.albevel.doctor.util.ToastUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 诊断&通知
 */

public class DiagnoseNotifyDialogFragment extends BaseQueueDialogFragment implements View.OnClickListener {

    /**
     * Read from the arguments in initViews. A value of zero or below stops all view setup.
     */
    private int orderId;
    private RelativeLayout outsideLayout;
    private TextView titleView;
    private TextView dateView;
    private TextView timeView;
    private EditText feeInput;
    private SuperTextView confirmView;
    private TimePickerView datePicker;


    /**
     * The argument key written here must match the one initViews reads.
     */
    public static DiagnoseNotifyDialogFragment newInstance(int orderId) {
        Bundle args = new Bundle();
        args.putInt("key_order_id",orderId);

        DiagnoseNotifyDialogFragment fragment = new DiagnoseNotifyDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_diagnose_notify_content,container,false);

        initViews(rootView);

        return rootView;
    }

    private void initViews(View rootView){
        orderId = getArguments().getInt("key_order_id");

        // Returning here leaves every view field and the date picker null and attaches no
        // listeners, so no tap in the layout reaches onClick.
        if (orderId <= 0) return;

        outsideLayout=rootView.findViewById(R.id.rlOutside);

        titleView=rootView.findViewById(R.id.tvTitle);
        titleView.setOnClickListener(this);

        dateView=rootView.findViewById(R.id.tvDiaDate);
        dateView.setOnClickListener(this);

        timeView=rootView.findViewById(R.id.tvDiaTime);
        timeView.setOnClickListener(this);

        feeInput=rootView.findViewById(R.id.etFee);
        feeInput.setFilters(new InputFilter[]{new DecimalInputFilter(8,2)});

        confirmView=rootView.findViewById(R.id.tvConfirm);
        confirmView.setOnClickListener(this);

        // The picker shows only year, month and day, because only the first three type flags are
        // true. Its range runs from now to CommonUtil.getYearsLater(10), and it is attached to
        // outsideLayout so it opens inside this dialog.
        datePicker = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The %< flags reuse the same timestamp, so the text is a zero-padded year, month
                // and day joined by hyphens. confirm later reads that text back from dateView.
                dateView.setText(String.format(Locale.CHINA,"%tY-%<tm-%<td",date.getTime()));
            }
        }).setType(new boolean[]{true,true,true,false,false,false}).setTitleColor(Color.parseColor("#808A9C"))
                .setSubmitText(getString(R.string.common_confirm)).setCancelText(getString(R.string.common_cancel))
                .setTitleText(getString(R.string.diagnose_date_title)).setTitleSize(23).isCyclic(false)
                .setRangDate(Calendar.getInstance(),CommonUtil.getYearsLater(10)).setLabel("年","月","日","","","")
                .setContentSize(17).setDecorView(outsideLayout).setDate(Calendar.getInstance()).build();


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvTitle:
                dismiss();
                break;
            case R.id.tvDiaDate:
                //选择日期
                datePicker.show();
                break;
            // The chosen label itself is shown in timeView. On confirm that same label is passed
            // to CommonUtil.getTimeSlotCode, so it must match an entry in the getTimeSlotOptions
            // list.
            case R.id.tvDiaTime:
                //选择时间
                com.hss01248.dialog.StyledDialog.buildBottomItemDialog(CommonUtil.getTimeSlotOptions(getActivity()), null, new com.hss01248.dialog.interfaces.MyItemDialogListener() {
                    @Override
                    public void onItemClick(CharSequence text, int index) {
                        timeView.setText(text);
                    }
                }).show();
                break;
            case R.id.tvConfirm:
                //确定
                String fee = feeInput.getText().toString().trim();
                String date = dateView.getText().toString().trim();
                String time = timeView.getText().toString().trim();

                // Fields are checked in the order fee, date, time. Only the first empty one is
                // reported, and nothing is sent until all three have text.
                if (TextUtils.isEmpty(fee)){
                    ToastUtil.showToast(R.string.diagnose_fee_hint);
                }else if (TextUtils.isEmpty(date)){
                    ToastUtil.showToast(R.string.diagnose_date_hint);
                }else if (TextUtils.isEmpty(time)){
                    ToastUtil.showToast(R.string.diagnose_time_hint);
                }else {
                    // The fee and date go as trimmed text. The time goes as the slot code looked
                    // up from its label, not as the label itself.
                    DoctorApi.getInstance().confirmDiagnose(orderId, fee, date, CommonUtil.getTimeSlotCode(getActivity(),time), new ResultSubscriber<Void>(disposable) {
                        @Override
                        public void onSuccess(Void data) {
                            // Subscribers matching this exact string are told the order was
                            // confirmed. The dialog closes only after a successful response, so on
                            // failure it stays open with its inputs intact.
                            org.greenrobot.eventbus.EventBus.getDefault().post("event_diagnose_notify_success");

                            //关闭对话框
                            dismiss();
                        }
                    });
                }
                break;
                default:

                    break;
        }
    }
}
