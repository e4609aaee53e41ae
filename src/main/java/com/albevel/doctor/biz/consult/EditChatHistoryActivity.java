/*
 * Shows chat messages passed in the intent as a checkable list, with a notice naming the other
 * party and a suggestion box. initView fills the adapter with the messages and formats the notice;
 * tapping submit reads the suggestion and logs the ids of the messages whose boxes are checked,
 * taken from the adapter's checked states.
 */
package com.albevel.doctor.biz.consult;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allen.library.SuperTextView;
import com.albevel.doctor.R;
import com.albevel.doctor.annotation.ToolbarConfig;
import com.albevel.doctor.activity.BaseToolbarActivity;
import com.albevel.doctor.biz.consult.adapter.EditChatHistoryAdapter;
import com.albevel.doctor.model.im.SessionMessage;
import com.albevel.doctor.util.CommonUtil;
import com.albevel.doctor.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * Toolbar title resource for this screen.
 */
@ToolbarConfig(titleRes = R.string.complete_chat_history)
public class EditChatHistoryActivity extends BaseToolbarActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private TextView noticeView;
    private SuperTextView submitView;
    private EditText suggestionEdit;
    private EditChatHistoryAdapter historyAdapter;
    private String name;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The messages arrive as a Serializable extra, and the other party's name as
        // "key_to_name", as a chat gets it. If the list is missing or empty, the method
        // returns before setContentView, so every view field stays null.
        List<SessionMessage> msgList = (List<SessionMessage>) getIntent().getSerializableExtra("key_history_msg_list");
        if (msgList == null || msgList.isEmpty()) {
            return;
        }
        setContentView(R.layout.activity_edit_chat_history);
        noticeView = findViewById(R.id.tvNotice);
        recyclerView = findViewById(R.id.recycler_view);
        suggestionEdit = findViewById(R.id.etSuggestion);
        submitView = findViewById(R.id.tvSubmit);
        submitView.setOnClickListener(this);
        historyAdapter = new EditChatHistoryAdapter(R.layout.layout_chat_history_item);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(historyAdapter);
        historyAdapter.setNewData(msgList);
        // A missing "key_to_name" extra becomes empty, so the notice is formatted with an empty
        // name rather than "null".
        name = CommonUtil.nullToEmpty(getIntent().getStringExtra("key_to_name"));
        // Locale.CHINA fixes the formatting locale for the template whatever the device locale is.
        noticeView.setText(String.format(Locale.CHINA, getString(R.string.edit_history_notice), name));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSubmit:
                String suggestion = suggestionEdit.getText().toString().trim();
                // The ids come from EditChatHistoryAdapter.getCheckedMsgIds, in order of list
                // position.
                LogUtil.logDebug("getCheckedPos " + historyAdapter.getCheckedMsgIds());
                break;
        }
    }
}
