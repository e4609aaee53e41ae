/*
 * Shows a login dialog that checks a phone number and password locally, signs in through
 * DoctorApi, and offers an SMS code button with a 60-second lockout. onCreateView inflates the
 * layout, wires the views through initViews and builds the countdown timer. onClick then reads the
 * inputs on each tap and starts network calls whose success callbacks update shared app state. On
 * a successful login it caches the token and doctor info, posts "event_login_success" on the event
 * bus and dismisses the dialog. onDismiss stops any running countdown.
 */
package com.albevel.doctor.biz.home.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allen.library.SuperTextView;
import com.albevel.doctor.R;
import com.albevel.doctor.app.AppManager;
import com.albevel.doctor.cache.EventBusHolder;
import com.albevel.doctor.fragment.BaseQueueDialogFragment;
import com.albevel.doctor.model.home.DoctorResponse;
import com.albevel.doctor.network.DoctorApi;
import com.albevel.doctor.network.ResultSubscriber;
import com.albevel.doctor.util.DataCache;
import com.albevel.doctor.util.ToastUtil;

import java.util.regex.Pattern;

public class LoginFragment extends BaseQueueDialogFragment implements View.OnClickListener {

    private RelativeLayout outsideLayout;
    private TextView wrongTipView;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private SuperTextView confirmButton;
    private SuperTextView getCodeButton;
    private TextView serviceClauseView;
    /**
     * Built in onCreateView, so it is null until the view exists. It is started only from the SMS
     * success callback and cancelled in onDismiss.
     */
    private CountDownTimer countDownTimer;

    /**
     * Hold the trimmed text from the last confirm or code tap. They are overwritten on each tap
     * and are not kept in step with the edit boxes.
     */
    private String phone;
    private String password;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_login, container, false);

        initViews(view);

        // Runs for 60 seconds with a tick each second. Each tick relabels the code button with the
        // seconds left and keeps it disabled, until onFinish restores the label and enables it.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the remainder, so 59400 ms left shows as 59.
                getCodeButton.setCenterString(String.format(getString(R.string.time_count_down), millisUntilFinished / 1000));
                // The button is disabled here rather than at start(), so it stays enabled until
                // the first tick, which CountDownTimer delivers right after start.
                getCodeButton.setEnabled(false);
            }

            @Override
            public void onFinish() {
                getCodeButton.setCenterString(getString(R.string.get_veri_code));
                getCodeButton.setEnabled(true);
            }
        };

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The timer is created in onCreateView, so this check covers a dismiss before any view was
        // built. Cancelling keeps ticks from changing the button after the dialog is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void initViews(View view) {
        wrongTipView = view.findViewById(R.id.tvWrong);

        phoneEdit = view.findViewById(R.id.etPhone);

        passwordEdit = view.findViewById(R.id.etPsw);

        confirmButton = view.findViewById(R.id.tvConfirm);
        confirmButton.setOnClickListener(this);

        serviceClauseView = view.findViewById(R.id.tvServiceClause);
        serviceClauseView.setOnClickListener(this);

        getCodeButton = view.findViewById(R.id.tvGetCode);
        getCodeButton.setOnClickListener(this);

        outsideLayout = view.findViewById(R.id.rlOutside);
        outsideLayout.setOnClickListener(this);
        //设置字符串颜色
        SpannableStringBuilder builder = new SpannableStringBuilder(serviceClauseView.getText());
        // Only text longer than six characters is coloured, and the span covers its last six
        // characters. For example, a 20-character text is coloured on indices 14 to 19.
        if (builder.length() > 6) {
            int color = ContextCompat.getColor(getActivity(), R.color.color_tab_text_selected); //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
            ForegroundColorSpan blueSpan = new ForegroundColorSpan(color);
            // Exclusive on both ends, so characters later inserted at either edge of the range do
            // not pick up the colour.
            builder.setSpan(blueSpan, builder.length() - 6, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            serviceClauseView.setText(builder);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvConfirm:
                // The text is read null-safely and trimmed. The pattern requires exactly 11 digits
                // starting with 1, so " 10000000000 " passes after trimming. A 12-digit entry or
                // one containing letters fails and moves focus back to the phone box.
                phone = phoneEdit.getText() == null ? "" : phoneEdit.getText().toString().trim();
                if (!Pattern.matches("^1[0-9][0-9]{9}$", phone)) {
                    phoneEdit.requestFocus();
                    showToast(getString(R.string.wrong_phone_num_input));
                    return;
                }

                password = passwordEdit.getText() == null ? "" : passwordEdit.getText().toString().trim();
                // The password must be 6 to 20 ASCII letters or digits after trimming. So "abc12"
                // (five characters) and "abc 123" (inner space) are both rejected before any
                // request is made.
                if (!Pattern.matches("^[a-zA-Z0-9]{6,20}$", password)) {
                    passwordEdit.requestFocus();
                    showToast(getString(R.string.input_correct_password));
                    return;
                }

                // Arguments go password first, then phone. The success toast shows even when the
                // response is null. Storing the token, caching doctor info, posting the login
                // event and dismissing all need a non-null response, so a null one leaves the
                // dialog open.
                DoctorApi.getInstance().login(password, phone, 2, new ResultSubscriber<DoctorResponse>(null) {
                    @Override
                    public void onSuccess(DoctorResponse response) {
                        ToastUtil.showToast(R.string.login_success);

                        if (response != null) {
                            AppManager.getInstance().setToken(response.getToken());
                            DataCache.getInstance().putDoctorInfo(response.getDoctorinfo());

                            // Posted after the token and doctor info are stored, so a receiver
                            // that reads them on this event finds the new values.
                            EventBusHolder.getInstance().post("event_login_success");

                            dismiss();
                        }
                    }
                });
                break;

            case R.id.tvGetCode:
                phone = phoneEdit.getText() == null ? "" : phoneEdit.getText().toString().trim();
                if (Pattern.matches("^1[0-9][0-9]{9}$", phone)) {
                    // Uses the same phone pattern as login. The timer starts only after the send
                    // succeeds, so a failed send leaves the button enabled. The request goes with
                    // the dialog's view, so an answer after dismissal starts no timer.
                    DoctorApi.getInstance().sendSmsCode(phone, 1, new ResultSubscriber<Void>(disposable) {
                        @Override
                        public void onSuccess(Void response) {
                            countDownTimer.start();

                            ToastUtil.showToast(getActivity(), R.string.sent_veri_code);
                        }
                    });

                } else {
                    // An invalid number sends no request and leaves the code button as it is.
                    phoneEdit.requestFocus();
                    showToast(getString(R.string.wrong_phone_num_input));
                }
                break;
            default:

                break;
        }
    }

}
