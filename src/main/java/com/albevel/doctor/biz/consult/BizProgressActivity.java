/*
 * Shows the step-by-step process for one of three business types and lets the user start that
 * business from a confirm button. newIntent packs a title and a type into the Intent. initView
 * reads them back and builds the screen only when the type is positive, filling a RecyclerView
 * adapter with four hard-coded steps chosen by type. The same bizType field then drives onClick,
 * which opens ConsultBizActivity with a number matching the type. A positive type that matches no
 * case gets an empty list and a confirm button that does nothing.
 */
package com.albevel.doctor.biz.consult;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.allen.library.SuperTextView;
import com.albevel.doctor.R;
import com.albevel.doctor.annotation.ToolbarConfig;
import com.albevel.doctor.activity.BaseToolbarActivity;
import com.albevel.doctor.model.consult.Order;
import com.albevel.doctor.util.CommonUtil;
import com.albevel.doctor.widget.progress.ProgressItem;
import com.albevel.doctor.widget.progress.ProgressItemAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@ToolbarConfig
public class BizProgressActivity extends BaseToolbarActivity implements View.OnClickListener {

    /**
     * Supplies the step rows for rvProgress; it is created in initView only when bizType is
     * positive.
     */
    private ProgressItemAdapter progressAdapter;
    /**
     * Read once from the Intent in initView and reused by onClick. It is 0 when the extra is
     * missing.
     */
    private int bizType;

    private RecyclerView progressList;
    private SuperTextView confirmView;

    /**
     * initView reads these same two keys back, so any caller must build its Intent through this
     * method or use identical keys.
     */
    public static Intent newIntent(Context context, String title, int bizType) {
        Intent intent = new Intent(context, BizProgressActivity.class);
        intent.putExtra("key_title", title);
        intent.putExtra("key_biz_type", bizType);
        return intent;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        bizType = getIntent().getIntExtra("key_biz_type", 0);
        // A missing or non-positive type skips setContentView entirely. The activity then has no
        // layout of its own and no confirm listener.
        if (bizType > 0) {
            setContentView(R.layout.activity_consultant_progress);
            confirmView = findViewById(R.id.tvConfirm);
            confirmView.setOnClickListener(this);
            // The title fills the header and is also substituted into the progress_template
            // string, formatted with Locale.CHINA.
            String title = getIntent().getStringExtra("key_title");
            ((TextView) findViewById(R.id.common_header_title)).setText(title);
            ((TextView) findViewById(R.id.tvProgress)).setText(String.format(Locale.CHINA, getString(R.string.progress_template), title));
            progressList = findViewById(R.id.rvProgress);


            // The adapter gets its row layout here; its data is set below, per type, through
            // setNewData.
            progressAdapter = new ProgressItemAdapter(R.layout.layout_progress_item);
            progressList.setLayoutManager(new LinearLayoutManager(this));
            progressList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                    //整体画布绘制-在所有item绘制之前
                    super.onDraw(c, parent, state);
                }
            });
            progressList.setAdapter(progressAdapter);
            // Each known type supplies exactly four steps, each with an icon. A type that matches
            // no case leaves the adapter empty.
            switch (bizType) {
                case Order.ORDER_TYPE_CONSULT:
                    List<ProgressItem> progressItems = new ArrayList<>(4);
                    progressItems.add(new ProgressItem(R.drawable.ic_progress_diagnose, "患者就诊门诊医生；"));
                    progressItems.add(new ProgressItem(R.drawable.ic_progress_invite, "门诊医生根据患者病情，邀约关联医生专家询诊（邀约前患者支付专家询诊费用）；"));
                    progressItems.add(new ProgressItem(R.drawable.ic_progress_conclusion, "门诊医生与关联医生在平台上留言（图文），讨论患者情况，门诊医生整理会话记录并总结建议；"));
                    progressItems.add(new ProgressItem(R.drawable.ic_progress_record, "整理的会话记录和建议，将发送患者。"));
                    progressAdapter.setNewData(progressItems);
                    break;
                case Order.ORDER_TYPE_TRANSFER:
                    // Reuses the list variable declared in the first case, because all cases of a
                    // switch share one scope.
                    progressItems = new ArrayList<>(4);
                    progressItems.add(new ProgressItem(R.drawable.ic_progress_diagnose, "患者在就诊门诊医生或住院诊疗过程中，有转诊需要；"));
                    progressItems.add(new ProgressItem(R.drawable.ic_progress_invite, "转出医生根据患者病情，邀约关联医生，进行转诊讨论；"));
                    progressItems.add(new ProgressItem(R.drawable.ic_progress_conclusion, "转出医生与转入医生在平台上留言（模板），进行患者病情讨论，确认后通知患者；"));
                    progressItems.add(new ProgressItem(R.drawable.ic_progress_msg, "患者收到微信推送消息（内容包括医院、科室、医生、手机号、床位号，转诊时间等内容），并确认。"));
                    progressAdapter.setNewData(progressItems);
                    break;
                case Order.ORDER_TYPE_DIAGNOSE:
                    progressItems = new ArrayList<>(4);
                    progressItems.add(new ProgressItem(R.drawable.ic_progress_diagnose, "患者就诊基层医院诊疗过程中，有邀请专家到附近治疗的需要；"));
                    progressItems.add(new ProgressItem(R.drawable.ic_progress_invite, "基层医生根据患者病情，邀约专家，进行主诊讨论；"));
                    progressItems.add(new ProgressItem(R.drawable.ic_progress_conclusion, "基层医生与专家在平台上留言（模板和开放式 会话），进行患者病情讨论，确认后通知患者支付订单；"));
                    progressItems.add(new ProgressItem(R.drawable.ic_progress_msg, "患者收到微信推送消息（内容包括医院、科室、医生、到诊时间等内容），并确认支付。"));
                    progressAdapter.setNewData(progressItems);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvConfirm:
                // Maps each order type to a ConsultBizActivity mode: consult to 1, transfer to 2,
                // diagnose to 3. Any other type does nothing.
                switch (bizType) {
                    case Order.ORDER_TYPE_CONSULT:
                        CommonUtil.launchActivity(this, ConsultBizActivity.newIntent(this, 1));
                        break;
                    case Order.ORDER_TYPE_TRANSFER:
                        CommonUtil.launchActivity(this, ConsultBizActivity.newIntent(this, 2));
                        break;
                    case Order.ORDER_TYPE_DIAGNOSE:
                        CommonUtil.launchActivity(this, ConsultBizActivity.newIntent(this, 3));
                        break;
                }
                break;
        }
    }
}
