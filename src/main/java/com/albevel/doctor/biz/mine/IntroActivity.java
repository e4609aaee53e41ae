/*
 * Shows a text field for the introduction and a save text on the right of the toolbar. In this
 * code, tapping that text only finishes the activity.
 */
package com.albevel.doctor.biz.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albevel.doctor.R;
import com.albevel.doctor.activity.BaseToolbarActivity;
import com.albevel.doctor.annotation.ToolbarConfig;

@ToolbarConfig(titleRes = R.string.introduction, rightTextRes = R.string.save)
public class IntroActivity extends BaseToolbarActivity implements View.OnClickListener {

    private TextView tvRight;
    private EditText etContent;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.activity_intro);
        // The right-hand header text is looked up after setContentView, by the same id the other
        // screens use for their toolbar action.
        tvRight = findViewById(R.id.common_header_right_text);
        tvRight.setOnClickListener(this);
        etContent = findViewById(R.id.etContent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The header text is the only view given this listener, so it is the only case
            // handled.
            case R.id.common_header_right_text:
                this.finish();
                break;
        }
    }
}
