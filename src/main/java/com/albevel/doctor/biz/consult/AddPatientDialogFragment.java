/*
 * Shows a dialog form for a patient's name, gender, age and phone number and submits it through
 * DoctorApi.addPatient. onCreateView inflates the layout and initViews binds the fields and
 * registers this fragment as the click listener, so every tap reaches onClick and is dispatched by
 * view id. On confirm, the phone is validated first, then the other three fields, and only then is
 * the request sent. The response handler either posts a success event on EventBus and dismisses,
 * or shows the server's message in the error view. Requests are built with the inherited
 * disposable.
 */
package com.albevel.doctor.biz.consult;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allen.library.SuperTextView;
import com.albevel.doctor.R;
import com.albevel.doctor.network.DoctorApi;
import com.albevel.doctor.network.ResultSubscriber;
import com.albevel.doctor.fragment.BaseQueueDialogFragment;
import com.albevel.doctor.model.network.Result;
import com.albevel.doctor.util.CommonUtil;
import com.albevel.doctor.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class AddPatientDialogFragment extends BaseQueueDialogFragment implements View.OnClickListener {

    private RelativeLayout outsideLayout;
    private EditText nameEdit;
    private EditText genderEdit;
    private EditText ageEdit;
    private EditText phoneEdit;
    private SuperTextView confirmView;
    private TextView errorView;
    private LinearLayout contentLayout;
    /**
     * Trimmed phone text captured when a verification code is requested; it is an empty string
     * when the field's text is null.
     */
    private String verifyPhone;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_patient_without_verification_code, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvConfirm:
                // The phone must be 11 digits starting with 1. For example, 13800138000 passes,
                // while a 10-digit number or one starting with 2 fails. On failure validateInput
                // gets the wrong-number message and nothing below runs.
                if (CommonUtil.validateInput(phoneEdit, "^1[0-9][0-9]{9}$", getString(R.string.wrong_phone_num_input))) {
                    // The checks run in a fixed order (name, age, gender) and stop at the first
                    // empty field, so each tap shows at most one toast.
                    if (TextUtils.isEmpty(nameEdit.getText())) {
                        ToastUtil.showToast(R.string.name_hint);
                        return;
                    }
                    if (TextUtils.isEmpty(ageEdit.getText())) {
                        ToastUtil.showToast(R.string.age_hint);
                        return;
                    }
                    if (TextUtils.isEmpty(genderEdit.getText())) {
                        ToastUtil.showToast(R.string.pls_choose_gender);
                        return;
                    }
                    // Gender is sent as the code CommonUtil.getGenderCode returns for the
                    // displayed option text, not as the text itself. Age and phone go as raw
                    // strings, and the phone is not trimmed here, unlike on the verification-code
                    // path.
                    DoctorApi.getInstance().addPatient(nameEdit.getText().toString(), CommonUtil.getGenderCode(genderEdit.getText().toString()), ageEdit.getText().toString(), phoneEdit.getText().toString(), new ResultSubscriber<Void>(disposable) {
                        @Override
                        public void onSuccess(Void aVoid) {

                        }

                        @Override
                        public void handleResult(Result result) {
                            // The base handling runs first; after that only a non-null result is
                            // inspected here.
                            super.handleResult(result);
                            if (result != null) {
                                if (result.isSuccess()) {
                                    errorView.setVisibility(View.INVISIBLE);
                                    ToastUtil.showToast(R.string.common_operate_success);
                                    // The success notice is a plain String event on the default
                                    // EventBus, posted before the dialog is dismissed.
                                    EventBus.getDefault().post("event_add_patient_success");
                                    dismiss();
                                } else {
                                    // On failure the dialog stays open and shows the server's info
                                    // text, so the user can correct the input and tap confirm
                                    // again.
                                    errorView.setVisibility(View.VISIBLE);
                                    errorView.setText(result.getInfo());
                                }
                            }
                        }
                    });
                }
                break;
            case R.id.tvVeriCode:
                // The phone is captured before validation, so verifyPhone is updated even when the
                // check below fails.
                verifyPhone = phoneEdit.getText() == null ? "" : phoneEdit.getText().toString().trim();
                if (CommonUtil.validateInput(phoneEdit, "^1[0-9][0-9]{9}$", getString(R.string.wrong_phone_num_input))) {
                    // Requests a code for the trimmed number with the fixed argument 3. Only the
                    // success case gives feedback here, as an activity-level toast.
                    DoctorApi.getInstance().sendSmsCode(verifyPhone, 3, new ResultSubscriber<Void>(disposable) {
                        @Override
                        public void onSuccess(Void aVoid) {
                            ToastUtil.showActivityToast(getActivity(), R.string.sent_veri_code);
                        }
                    });
                }
                break;
            case R.id.etGender:

                // Opens a bottom list of gender options. The chosen text is written into the
                // gender field, and on confirm that text is passed to getGenderCode.
                com.hss01248.dialog.StyledDialog.buildBottomItemDialog(CommonUtil.getGenderOptions(getActivity()), getString(R.string.common_cancel), new com.hss01248.dialog.interfaces.MyItemDialogListener() {
                    @Override
                    public void onItemClick(CharSequence text, int position) {
                        genderEdit.setText(text);
                    }
                }).show();

                break;
            // Tapping the area around the content closes the dialog.
            case R.id.rlOutside:
                dismiss();
                break;
        }
    }

    /**
     * This must run before any click can arrive, because onClick reads these fields. It is called
     * from onCreateView right after inflation.
     */
    private void initViews(View view) {
        outsideLayout = view.findViewById(R.id.rlOutside);
        outsideLayout.setOnClickListener(this);
        nameEdit = view.findViewById(R.id.etName);
        genderEdit = view.findViewById(R.id.etGender);
        genderEdit.setOnClickListener(this);
        ageEdit = view.findViewById(R.id.etAge);
        phoneEdit = view.findViewById(R.id.etPhone);
        confirmView = view.findViewById(R.id.tvConfirm);
        confirmView.setOnClickListener(this);
        errorView = view.findViewById(R.id.tvError);
        contentLayout = view.findViewById(R.id.llContent);
        // consumes clicks on the content so they don't reach the outside area
        contentLayout.setOnClickListener(this);
    }
}
