/*
 * Lets the user send free-text feedback to the server or open the dialer with the phone number
 * shown on screen. initView binds the layout and sends taps on both clickable views to onClick.
 * For feedback, onClick trims and checks the text before calling sendFeedback, and it closes the
 * screen only when that request succeeds.
 */
package com.albevel.doctor.biz.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allen.library.SuperTextView;
import com.albevel.doctor.R;
import com.albevel.doctor.activity.BaseToolbarActivity;
import com.albevel.doctor.annotation.ToolbarConfig;
import com.albevel.doctor.network.DoctorApi;
import com.albevel.doctor.network.ResultSubscriber;
import com.albevel.doctor.util.CommonUtil;
import com.albevel.doctor.util.ToastUtil;

@ToolbarConfig(titleRes = R.string.feedback_title)
public class FeedbackActivity extends BaseToolbarActivity implements View.OnClickListener {

    private EditText etContent;
    private SuperTextView tvSubmit;
    private TextView tvPhone;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        etContent = findViewById(R.id.etContent);
        tvSubmit = findViewById(R.id.tvSubmit);
        tvSubmit.setOnClickListener(this);
        tvPhone = findViewById(R.id.tvPhone);
        tvPhone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSubmit:
                // Trimming makes input made only of spaces count as empty, so it shows the prompt
                // and never reaches the server.
                String content = etContent.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToast(R.string.pls_input_content);
                    return;
                }
                // The subscriber takes the activity's disposable, and only onSuccess is
                // overridden, so on failure the screen stays open with the typed text kept.
                DoctorApi.getInstance().sendFeedback(content, new ResultSubscriber<Void>(disposable) {
                    @Override
                    public void onSuccess(Void data) {
                        ToastUtil.showToast(R.string.common_operate_success);
                        FeedbackActivity.this.finish();
                    }
                });
                break;
            case R.id.tvPhone:
                // The number is taken from the label as displayed, so text "12345" becomes
                // "tel:12345". ACTION_DIAL opens the dialer with that number filled in and does
                // not place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tvPhone.getText().toString()));
                CommonUtil.launchActivity(this, intent);
                break;
        }
    }
}
