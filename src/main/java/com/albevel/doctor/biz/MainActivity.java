/*
 * Hosts the five-tab home screen and owns the messaging socket while it lives. onCreate builds the
 * tab pages, attaches seven socket listeners and connects, then fetches the hospital list if the
 * cache has none. On each connect the socket announces the stored user id and token and requests
 * message-center entries. Incoming session and message-center payloads are parsed, get an empty
 * session id when none is set, and are saved to the database and announced on EventBus. onDestroy
 * disconnects and detaches the same listener instances. Tab clicks set the pager page, and page
 * selection updates the tab highlights and fades in the chosen loading fragment.
 */
package com.albevel.doctor.biz;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.albevel.doctor.R;
import com.albevel.doctor.activity.BaseToolbarActivity;
import com.albevel.doctor.adapter.fragment.FragmentPagesAdapter;
import com.albevel.doctor.app.AppManager;
import com.albevel.doctor.biz.home.fragment.DoctorListFragment;
import com.albevel.doctor.biz.home.fragment.HomeFragment;
import com.albevel.doctor.biz.home.fragment.MineFragment;
import com.albevel.doctor.biz.home.fragment.PatientFragment;
import com.albevel.doctor.biz.im.MessageWrapper;
import com.albevel.doctor.biz.im.SocketUser;
import com.albevel.doctor.database.DatabaseHelper;
import com.albevel.doctor.fragment.TabLoadingFragment;
import com.albevel.doctor.model.consult.BaseListData;
import com.albevel.doctor.model.consult.Hospital;
import com.albevel.doctor.model.dep.FragmentPage;
import com.albevel.doctor.model.im.NotifyMsg;
import com.albevel.doctor.model.im.SessionMessage;
import com.albevel.doctor.network.DoctorApi;
import com.albevel.doctor.network.ResultSubscriber;
import com.albevel.doctor.util.DataCache;
import com.albevel.doctor.util.JsonUtil;
import com.albevel.doctor.util.LogUtil;
import com.albevel.doctor.widget.ScrollableViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseToolbarActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ScrollableViewPager viewPager;
    private TextView tab0, tab1, tab2, tab3, tab4;

    private FragmentPagesAdapter pagesAdapter;

    /**
     * Taken from AppManager in registerSocketListeners; every listener below and onDestroy use
     * this same instance.
     */
    private Socket socket;

    /**
     * Runs on every connect event, reconnects included. It announces the user id and token
     * stored at login, then asks for up to 20 message-center entries.
     */
    private Emitter.Listener connectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LogUtil.logDebug("onConnect " + Arrays.toString(args));
            LogUtil.logDebug("------------>SocketIO已连接");

            // Token and id are read from AppManager on each connect, so a reconnect sends whatever
            // is stored at that moment.
            SocketUser user = new SocketUser(AppManager.getInstance().getUserId(), AppManager.getInstance().getToken());

            socket.emit("user_online", JsonUtil.toJsonObject(user));

            JSONObject json = new JSONObject();
            try {
                json.put("count", 20);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            socket.emit("pull_message_center", json);
        }
    };

    private Emitter.Listener serverResponseListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // The cast expects the first argument to be a JSONObject.
            LogUtil.logDebug("onServerResponse " + (JSONObject) args[0]);
        }
    };

    private Emitter.Listener sessionMessageListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LogUtil.logDebug("------------>收到会话消息：\n" + Arrays.toString(args));
            // A null parse result is dropped, so nothing is posted or saved for it.
            SessionMessage sessionMessage = JsonUtil.fromJson(args[0].toString(),SessionMessage.class);
            if(sessionMessage != null) {
                // A missing session id becomes an empty string, so later code never sees null
                // there.
                if(sessionMessage.getSession_id() == null)sessionMessage.setSession_id("");
                // Subscribers get the message object itself before it is written, so they do not
                // depend on the database row.
                EventBus.getDefault().post(new MessageWrapper(sessionMessage));
                DatabaseHelper.getInstance().saveSessionMessage(sessionMessage);
            }
        }
    };

    private Emitter.Listener messageCenterListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LogUtil.logDebug("------------>收到消息中心消息： \n" + Arrays.toString(args));
            NotifyMsg notifyMsg = JsonUtil.fromJson(args[0].toString(), NotifyMsg.class);
            if(notifyMsg != null) {
                if(notifyMsg.getSession_id() == null)notifyMsg.setSession_id("");
                // Saved before the two events, so a subscriber that reloads from the database on
                // these events sees the new entry.
                DatabaseHelper.getInstance().saveNotifyMessage(notifyMsg);
                EventBus.getDefault().post("event_refresh_msg_center");
                EventBus.getDefault().post("event_update_unread_count");
            }
        }
    };

    private Emitter.Listener disconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LogUtil.logError("onDisconnect " + Arrays.toString(args));

            // Socket callbacks are not on the main thread; only the log line is moved to it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.logWarn("------------>已断开SocketIO连接");
                }
            });
        }
    };

    private Emitter.Listener connectErrorListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LogUtil.logError("onConnectError " + Arrays.toString(args));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.logError("------------>SocketIO连接出错");
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Views come first, then listeners are attached and the socket connects; the hospital
        // request does not depend on either.
        initViews();
        registerSocketListeners();
        loadHospitals();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the same listener objects registered in onCreate, so a later screen's listeners
        // on this socket stay in place.
        unregisterSocketListeners();
    }

    @Override
    public void onClick(View v) {
        // Each tab id maps to the page with the same index, and onPageSelected then updates the
        // highlights.
        switch (v.getId()) {
            case R.id.tab_id0:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tab_id1:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tab_id2:
                viewPager.setCurrentItem(2);
                break;
            case R.id.tab_id3:
                viewPager.setCurrentItem(3);
                break;
            case R.id.tab_id4:
                viewPager.setCurrentItem(4);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateTabSelection(position);
        Fragment fragment = pagesAdapter.getItem(position);
        // Only the pages wrapped in TabLoadingFragment are faded in; the two doctor-list pages are
        // skipped.
        if (fragment instanceof TabLoadingFragment) ((TabLoadingFragment) fragment).fadeOut();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void initViews() {
        viewPager = findViewById(R.id.viewpager);
        tab0 = findViewById(R.id.tab_id0);
        tab0.setOnClickListener(this);
        tab1 = findViewById(R.id.tab_id1);
        tab1.setOnClickListener(this);
        tab2 = findViewById(R.id.tab_id2);
        tab2.setOnClickListener(this);
        tab3 = findViewById(R.id.tab_id3);
        tab3.setOnClickListener(this);
        tab4 = findViewById(R.id.tab_id4);
        tab4.setOnClickListener(this);

        // Defaults to 0; it only decides the boolean passed to the three loading fragments, while
        // the pager still opens on page 0.
        int position = getIntent().getIntExtra("position", 0);

        List<FragmentPage> pages = new ArrayList<>(5);

        pages.add(new FragmentPage(TabLoadingFragment.newInstance(HomeFragment.class, position == 0), getString(R.string.tab_0)));
        pages.add(new FragmentPage(TabLoadingFragment.newInstance(PatientFragment.class, position == 0), getString(R.string.tab_1)));
        pages.add(new FragmentPage(DoctorListFragment.newInstance(1), getString(R.string.tab_2)));
        pages.add(new FragmentPage(DoctorListFragment.newInstance(2), getString(R.string.tab_3)));
        pages.add(new FragmentPage(TabLoadingFragment.newInstance(MineFragment.class, position == 0), getString(R.string.tab_4)));

        pagesAdapter = new FragmentPagesAdapter(getSupportFragmentManager(), pages);
        viewPager.setAdapter(pagesAdapter);
        // With 5 pages, a limit of 5 keeps every page alive, so switching tabs never recreates a
        // fragment.
        viewPager.setOffscreenPageLimit(pages.size());
        viewPager.setPagingEnabled(false);
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        // Called directly because selecting the page the pager already shows does not report a
        // page change, so tab 0 would stay unhighlighted.
        updateTabSelection(0);
    }

    private void updateTabSelection(int position) {
        // Exactly one tab is selected for positions 0 to 4; any other value clears all five.
        tab0.setSelected(position == 0);
        tab1.setSelected(position == 1);
        tab2.setSelected(position == 2);
        tab3.setSelected(position == 3);
        tab4.setSelected(position == 4);
    }

    private void loadHospitals() {
        // Fetched only when the cache is empty; a failed or null response leaves it empty, so the
        // next creation of this screen tries again.
        if (DataCache.getInstance().getHospitalList() == null) {
            DoctorApi.getInstance().listHospitals(1, new ResultSubscriber<BaseListData<Hospital>>(disposable) {
                @Override
                public void onSuccess(BaseListData<Hospital> hospitalBaseListData) {
                    if (hospitalBaseListData != null)
                        DataCache.getInstance().putHospitalList(hospitalBaseListData.getList());
                }
            });
        }
    }

    private void registerSocketListeners() {
        socket = AppManager.getInstance().getImSocket();
        // Listeners are attached before connect() so the first connect event is not missed.
        socket.on("connect", connectListener);
        socket.on("disconnect", disconnectListener);
        socket.on("connect_error", connectErrorListener);
        // One listener handles both errors and timeouts, so unregistering must remove it from both
        // events.
        socket.on("connect_timeout", connectErrorListener);

        socket.on("ser_resp", serverResponseListener);
        socket.on("session_message", sessionMessageListener);
        socket.on("message_center", messageCenterListener);

        socket.connect();
    }

    private void unregisterSocketListeners() {
        // Disconnects before removing listeners; the off calls need the exact instances passed to
        // on.
        socket.disconnect();
        socket.off("connect", connectListener);
        socket.off("disconnect", disconnectListener);
        socket.off("connect_error", connectErrorListener);
        socket.off("connect_timeout", connectErrorListener);

        socket.off("ser_resp", serverResponseListener);
        socket.off("session_message", sessionMessageListener);
        socket.off("message_center", messageCenterListener);
    }

}
