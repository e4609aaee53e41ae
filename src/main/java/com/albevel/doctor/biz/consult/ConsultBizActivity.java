/*
 * Hosts two tabs of ConsultantFragment for the one business type passed in the intent, built with
 * 1 for the find-patient tab and 2 for the my-orders tab. The title is chosen from the business
 * type. The toolbar's right text opens AddPatientDialogFragment. Because useEventBus returns true,
 * the screen receives the invite-success string that ChooseDoctorActivity posts, and it then moves
 * to the orders tab.
 */
package com.albevel.doctor.biz.consult;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.albevel.doctor.R;
import com.albevel.doctor.annotation.ToolbarConfig;
import com.albevel.doctor.activity.BaseToolbarActivity;
import com.albevel.doctor.adapter.fragment.FragmentPagesAdapter;
import com.albevel.doctor.model.consult.Order;
import com.albevel.doctor.model.dep.FragmentPage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@ToolbarConfig(rightTextRes = R.string.add_patient)
public class ConsultBizActivity extends BaseToolbarActivity implements View.OnClickListener {
    private FragmentPagesAdapter pagesAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView rightText;
    private TextView titleView;
    private int bizType;

    /**
     * The value is read back in initView under the same key.
     */
    public static Intent newIntent(Context context, int biz){
        Intent intent = new Intent(context, ConsultBizActivity.class);
        intent.putExtra("key_biz_type", biz);
        return intent;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        bizType = getIntent().getIntExtra("key_biz_type", 0);
        // The layout and tabs are built only for a positive type; otherwise viewPager stays null,
        // which is why onEvent checks it.
        if(bizType > 0) {
            setContentView(R.layout.activity_specialist_consultant);
            initTabs();
        }
    }

    @Override
    public boolean useEventBus() {
        return true;
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_header_right_text:
                enqueueDialogFragment(new AddPatientDialogFragment());
                break;
            default:
                break;
        }
    }


    private void initTabs() {
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewpager);

        rightText = findViewById(R.id.common_header_right_text);
        rightText.setOnClickListener(this);
        titleView = findViewById(R.id.common_header_title);
        List<FragmentPage> pages = new ArrayList<>(2);
        // Both pages get the same business type and differ only in the first argument.
        pages.add(new FragmentPage(ConsultantFragment.newInstance(1, bizType), getString(R.string.tab_find_patient)));
        pages.add(new FragmentPage(ConsultantFragment.newInstance(2, bizType), getString(R.string.tab_my_order)));
        pagesAdapter = new FragmentPagesAdapter(getSupportFragmentManager(), pages);
        viewPager.setAdapter(pagesAdapter);
        // A limit of 2 keeps both pages alive when switching tabs.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        switch (bizType) {
            case Order.ORDER_TYPE_CONSULT:
                titleView.setText(R.string.specialist_consultation);
                break;
            case Order.ORDER_TYPE_TRANSFER:
                titleView.setText(R.string.bi_direction_transfer);
                break;
            case Order.ORDER_TYPE_DIAGNOSE:
                titleView.setText(R.string.specialist_diagnose);
                break;
            default:
                break;
        }
     }

    /**
     * Runs on the main thread, so the pager can be changed directly; index 1 is the my-orders tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        switch (event) {
            case "event_invite_specialist_success":
                if (viewPager != null) {
                    viewPager.setCurrentItem(1);
                }
                break;
            default:
                break;
        }
    }

}
