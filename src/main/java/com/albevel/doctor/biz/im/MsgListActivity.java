/*
 * Lists notification messages read from the local database in the message centre. initView wires
 * the list, pull-to-refresh and item clicks, then loads the list once. The list is reloaded after
 * an item is opened and whenever the event bus delivers the string "event_refresh_msg_center".
 * Pull-to-refresh does not read the database; it asks the IM socket for the latest 20 messages and
 * hides the spinner after a fixed delay.
 */
package com.albevel.doctor.biz.im;

import io.socket.client.Socket;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.albevel.doctor.R;
import com.albevel.doctor.activity.BaseToolbarActivity;
import com.albevel.doctor.annotation.ToolbarConfig;
import com.albevel.doctor.app.AppManager;
import com.albevel.doctor.biz.home.MsgListAdapter;
import com.albevel.doctor.database.DatabaseHelper;
import com.albevel.doctor.model.im.CustomMsg;
import com.albevel.doctor.model.im.NotifyMsg;
import com.albevel.doctor.util.CommonUtil;
import com.albevel.doctor.widget.DividerDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@ToolbarConfig(titleRes = R.string.msg_center)
public class MsgListActivity extends BaseToolbarActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MsgListAdapter adapter;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.activity_msg_list);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL, R.color.common_line_color, R.dimen.dim_0_5dp));
        swipeRefreshLayout = findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MsgListAdapter(R.layout.layout_msg_item);
        adapter.setOnItemClickListener(this);
        // The adapter shows this layout whenever the loaded list is empty.
        adapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.layout_empty_data, null));
        recyclerView.setAdapter(adapter);
        loadMessages();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        NotifyMsg notifyMsg = (NotifyMsg) adapter.getItem(position);
        // Rows with no item or no custom data are ignored, and their unread flag is left as it
        // was.
        if (notifyMsg == null) return;
        CustomMsg customMsg = notifyMsg.getCustom();
        if (customMsg == null) return;
        // The message is marked read before loadMessages runs, so the reloaded list already shows
        // it as read. The string event afterwards tells other subscribers that the unread count
        // changed.
        DatabaseHelper.getInstance().updateNotifyUnread(notifyMsg.getKey_id(), false);
        CommonUtil.launchActivity(this, ChatActivity.buildKeyChatIntent(this, notifyMsg.getSend_by(), notifyMsg.getSend_by_name(), notifyMsg.getSession_id(), customMsg, notifyMsg.getKey_id()));
        loadMessages();
        EventBus.getDefault().post("event_update_unread_count");
    }

    @Override
    public void onRefresh() {
        Socket client = AppManager.getInstance().getImSocket();
        JSONObject params = new JSONObject();
        try {
            params.put("count", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        client.emit("pull_message_center", params);
        // The spinner is cleared 800 ms later whether or not the socket request gets any reply.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 800);
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    private void loadMessages() {
        adapter.setNewData(DatabaseHelper.getInstance().queryNotifyMessages());
    }

    /**
     * Delivered on the main thread, so it may touch the adapter directly; any other string is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        switch (event) {
            case "event_refresh_msg_center":
                loadMessages();
                break;
        }
    }
}
