/*
 * Lets a user sign in with a phone number and an SMS code, then opens the main screen. A click on
 * the get-code button checks the number and asks for a code. If the request succeeds, a one-minute
 * timer disables that button and shows the seconds left. A click on confirm sends the number and
 * code. On success it stores the token, phone, user id, name and cached doctor and user records,
 * posts a login event, and replaces itself with MainActivity. A failed result shows the server's
 * text in the tip view.
 */
package com.albevel.doctor.biz;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allen.library.SuperTextView;
import com.albevel.doctor.R;
import com.albevel.doctor.activity.BaseToolbarActivity;
import com.albevel.doctor.app.AppManager;
import com.albevel.doctor.cache.EventBusHolder;
import com.albevel.doctor.model.home.DoctorInfo;
import com.albevel.doctor.model.home.DoctorResponse;
import com.albevel.doctor.model.home.User;
import com.albevel.doctor.model.network.Result;
import com.albevel.doctor.network.DoctorApi;
import com.albevel.doctor.network.ResultSubscriber;
import com.albevel.doctor.util.CommonUtil;
import com.albevel.doctor.util.DataCache;
import com.albevel.doctor.util.ToastUtil;

public class LoginActivity extends BaseToolbarActivity implements View.OnClickListener {

    private SuperTextView getCodeButton;
    private EditText phoneInput;
    private EditText pswInput;
    private SuperTextView confirmButton;
    /**
     * Created in initView and only started after a code request succeeds, so a failed request
     * leaves the get-code button usable at once.
     */
    private CountDownTimer countDownTimer;

    private TextView wrongTipView;

    /**
     * Copied from the input at click time, so onSuccess stores the number that was submitted even
     * if the field is edited while the request runs.
     */
    private String phoneNumber;
    private String verifyCode;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.activity_login);

        wrongTipView = findViewById(R.id.tvWrong);
        phoneInput = findViewById(R.id.etPhone);
        pswInput = findViewById(R.id.etPsw);
        confirmButton = findViewById(R.id.tvConfirm);
        confirmButton.setOnClickListener(this);
        getCodeButton = findViewById(R.id.tvGetCode);
        getCodeButton.setOnClickListener(this);


        // Runs for 60000 ms and ticks every 1000 ms; a tick with 45000 ms left shows 45, since the
        // division truncates to whole seconds.
        countDownTimer = new CountDownTimer(60000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setCenterString(String.format(getString(R.string.time_count_down),millisUntilFinished/1000L
                ));
                // Set again on every tick; onFinish is the only place that re-enables the button.
                getCodeButton.setEnabled(false);
            }
            @Override
            public void onFinish() {
                getCodeButton.setCenterString(getString(R.string.get_veri_code));
                getCodeButton.setEnabled(true);
            }
        };
        // Login stores the phone number, so this pre-fills the last number used.
        phoneInput.setText(AppManager.getInstance().getPhone());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so they never update the button after the screen is destroyed.
        if (countDownTimer != null)countDownTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvConfirm:
                // Accepts exactly 11 digits starting with 1, so 13800000000 passes and the
                // 10-digit 1380000000 fails.
                if(CommonUtil.validateInput(phoneInput,"^1[0-9][0-9]{9}$", getString(R.string.wrong_phone_num_input))){
                    // Only this emptiness test trims; the code is sent as typed.
                    if(pswInput.getText().toString().trim().isEmpty()){
                        ToastUtil.showToast(R.string.pls_input_veri_code);
                        return;
                    }
                    phoneNumber = CommonUtil.nullToEmpty(phoneInput.getText().toString());
                    verifyCode = CommonUtil.nullToEmpty(pswInput.getText().toString());
                    DoctorApi.getInstance().login(verifyCode, phoneNumber, 2,  new ResultSubscriber<DoctorResponse>(disposable) {
                        @Override
                        public void onSuccess(DoctorResponse response) {
                            // Any earlier failure tip is hidden once a successful response
                            // arrives.
                            wrongTipView.setVisibility(View.INVISIBLE);
                            ToastUtil.showToast(R.string.login_success);

                            // With a null response the success toast still shows, but nothing is
                            // stored and the screen stays open.
                            if(response !=null) {
                                AppManager.getInstance().setToken(response.getToken());
                                AppManager.getInstance().setPhone(phoneNumber);
                                DoctorInfo doctorInfo = response.getDoctorinfo();
                                if(doctorInfo != null){
                                    AppManager.getInstance().setUserId(doctorInfo.getUserid());
                                    AppManager.getInstance().setAccount(doctorInfo.getName());
                                    DataCache.getInstance().putDoctorInfo(doctorInfo);
                                }
                                if(doctorInfo != null){
                                    String avatar = doctorInfo.getAvatar();
                                    // placeholder so the avatar view is still shown when no avatar is set
                                    if(TextUtils.isEmpty(avatar))avatar = "not_empty_string_to_show_avatar";
                                    User user = new User(doctorInfo.getUserid(), doctorInfo.getName(),
                                            avatar);
                                    DataCache.getInstance().putUser(doctorInfo.getUserid(), user);
                                }

                                // Everything is stored before this, so MainActivity's socket login
                                // reads the new token and user id.
                                EventBusHolder.getInstance().post("event_login_success");
                                // finish() removes the login screen so Back from the main screen
                                // does not return here.
                                CommonUtil.launchActivity(LoginActivity.this, MainActivity.class);
                                finish();
                            }
                        }
                        @Override
                        public void onNext(Result<DoctorResponse> doctorResponseResult) {
                            handleResult(doctorResponseResult);
                        }

                        @Override
                        public void handleResult(Result<DoctorResponse> result) {
                            super.handleResult(result);
                            // On a failed result, result.info becomes the visible tip text;
                            // successful results leave it as it is.
                            if(!result.isSuccess()){
                                wrongTipView.setText(result.info);
                                wrongTipView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                break;
            case R.id.tvGetCode:
                if(CommonUtil.validateInput(phoneInput,"^1[0-9][0-9]{9}$", getString(R.string.wrong_phone_num_input))){
                    phoneNumber = CommonUtil.nullToEmpty(phoneInput.getText().toString());
                    // The number used here is only kept in phoneNumber; login reads the input
                    // again when confirm is pressed.
                    DoctorApi.getInstance().sendSmsCode(phoneNumber, 1, new ResultSubscriber<Void>(disposable) {
                        @Override
                        public void onSuccess(Void v) {
                            countDownTimer.start();
                            ToastUtil.showToast(LoginActivity.this,R.string.sent_veri_code);
                        }
                    });
                }
                break;
        }
    }
}
