/*
 * Shows an editable personal info form. The job title is chosen from a list, and the introduction
 * entry opens IntroActivity. initView builds the job title picker once from
 * CommonUtil.getDoctorTitleOptions, and onClick shows it when the job title field is tapped. The
 * chosen index is looked up in that same list to fill the field. The toolbar save text finishes
 * the activity.
 */
package com.albevel.doctor.biz.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.albevel.doctor.R;
import com.albevel.doctor.activity.BaseToolbarActivity;
import com.albevel.doctor.annotation.ToolbarConfig;
import com.albevel.doctor.util.CommonUtil;
import com.albevel.doctor.widget.CircleImageView;

import java.util.List;

@ToolbarConfig(titleRes = R.string.personal_info, rightTextRes = R.string.save)
public class PersonalInfoActivity extends BaseToolbarActivity implements View.OnClickListener {

    private TextView tvRight;
    private CircleImageView ivAvatar;
    private EditText etName;
    private EditText etPhone;
    private EditText etDepartment;
    private TextView etJobTitle;
    private TextView etIntro;
    private OptionsPickerView<String> pvJobTitle;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        tvRight = findViewById(R.id.common_header_right_text);
        tvRight.setOnClickListener(this);
        ivAvatar = findViewById(R.id.ivAvatar);
        ivAvatar.setOnClickListener(this);
        etName = findViewById(R.id.etName);
        etPhone = findViewById(R.id.etPhone);
        etDepartment = findViewById(R.id.etDepartment);
        etJobTitle = findViewById(R.id.etJobTitle);
        etJobTitle.setOnClickListener(this);
        etIntro = findViewById(R.id.etIntro);
        // etIntro is a TextView with a click listener, so the introduction is edited on
        // IntroActivity instead of inline.
        etIntro.setOnClickListener(this);
        // The list is final so the anonymous listener can read it. The same list feeds setPicker,
        // so options1 indexes an entry of it.
        final List<String> jobTitles = CommonUtil.getDoctorTitleOptions(this);
        pvJobTitle = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Only options1 is read, because the picker was given a single list and options2
                // and options3 carry nothing used here.
                etJobTitle.setText(jobTitles.get(options1));
            }
        }).setTitleColor(Color.parseColor("#808A9C")).setSubmitText(getString(R.string.common_confirm)).setCancelText(getString(R.string.common_cancel)).setTitleText(getString(R.string.pls_choose_job_title)).setTitleSize(23).setContentTextSize(17).build();
        // The options are set once here, before any show() call from onClick.
        pvJobTitle.setPicker(jobTitles);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_header_right_text:
                this.finish();
                break;
            case R.id.etIntro:
                CommonUtil.launchActivity(this, IntroActivity.class);
                break;
            case R.id.etJobTitle:
                pvJobTitle.show();
                break;
        }
    }
}
