package com.albevel.doctor.biz.transfer;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.albevel.doctor.biz.consult.ConsultTestSupport;
import com.albevel.doctor.biz.im.ChatActivity;
import com.albevel.stubs.server.Store;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Steps the order chats' tests share: doctor 1 (张明) sends the orders to doctor 2 (李华). */
public abstract class OrderChatTestSupport extends ConsultTestSupport {

    protected static final String SPONSOR = "13800000001";
    protected static final String RECEIVER = "13800000002";

    /** From the home page: the orders tab of the type, then the chat of its newest order. */
    protected void openOrderChat(int type) {
        openConsult(type);
        phone.tap("我的订单");
        waitUntil(() -> phone.find("进入聊天") != null);
        phone.tap("进入聊天");
        waitUntil(() -> phone.top() instanceof ChatActivity);
        // the order's status arrives
        phone.run(1500);
    }

    /** A step the other doctor takes in their own app: POST /stub/PATH with these parameters. */
    protected void stub(String path, String... params) throws IOException {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            query.append(i == 0 ? "?" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(servers.apiUrl() + "stub/" + path + query).openConnection();
        connection.setRequestMethod("POST");
        try (InputStream in = connection.getInputStream()) {
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(answer, answer.contains("\"code\":0"));
        }
    }

    /** The notice the receiver gets when the sponsor writes in the order's chat. */
    protected void notice(Store.Order order, String title) {
        Store store = servers.store();
        synchronized (store) {
            Store.Notice notice = new Store.Notice();
            notice.key_id = order.sponsorId + "-" + order.receiverId + "-" + order.sessionId;
            notice.title = title;
            notice.content = "你好";
            notice.send_by = order.sponsorId;
            notice.send_by_name = store.doctor(order.sponsorId).name;
            notice.type = 2;
            notice.session_id = order.sessionId;
            notice.custom = Map.of("biz_type", order.type, "sponsor_id", order.sponsorId, "order_id", order.id);
            notice.time = store.nextTime();
            notice.unread = true;
            store.noticesOf(order.receiverId).put(notice.key_id, notice);
        }
    }

    /** The chat messages the server keeps, oldest first. */
    protected List<Store.Message> messages() {
        synchronized (servers.store()) {
            return new ArrayList<>(servers.store().messages);
        }
    }

    /** Taps the n-th (from 0) shown view with this id name on the screen. */
    protected void tapNth(String id, int n) {
        List<View> found = new ArrayList<>();
        collect(phone.top().getWindow().getDecorView(), phone.top().getResources().getIdentifier(id, "id", "com.albevel.doctor"), found);
        found.get(n).performClick();
        phone.settle();
    }

    private static void collect(View view, int id, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }
}
