/*
 * Stand-in for the IM server (socket.io at https://im.medchat.example), on netty-socketio. It
 * handles what the app emits, with the payload field names the app uses:
 *   user_online {userType, token} ties the socket to the doctor whose login token it is
 *   send_msg {session_id, from_user_id, to_user_id, message_type, from_user_name, to_user_name,
 *            content, custom}      stores the message with a msg_id and a time (milliseconds),
 *                                 sends it as session_message to every socket of both doctors and
 *                                 puts a message_center notice (key_id, title, content, send_by,
 *                                 send_by_name, type, session_id, custom, time, unread) for the
 *                                 receiver, one per sender and session, updated by each message
 *   pull_message_center {count}   sends the doctor's newest count notices, one message_center each
 *   pull_message_record {session_id, last_time, to_user_id}
 *                                 sends the records of that session between the doctor and
 *                                 to_user_id stored after last_time (0: all), oldest first, one
 *                                 session_message each
 * Each of these is answered with ser_resp {event, code, info, ...}: code 0, 6 when the socket has
 * no doctor yet, 7 for an unknown token, 1 for a bad payload. The sender is always the socket's
 * doctor and names come from the store. Orders and their sessions are the API's (shared Store).
 */
package com.albevel.stubs.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ImServer {

    private final Store store;
    /** Each connected socket's doctor, once it sent user_online. */
    private final Map<UUID, Integer> online = new ConcurrentHashMap<>();
    private SocketIOServer server;
    private int port;

    public ImServer(Store store) {
        this.store = store;
    }

    public void start(int port) throws IOException {
        if (port == 0) {
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = free.getLocalPort();
            }
        }
        this.port = port;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        server.addEventListener("user_online", Map.class, (client, data, ack) -> userOnline(client, data));
        server.addEventListener("send_msg", Map.class, (client, data, ack) -> sendMessage(client, data));
        server.addEventListener("pull_message_center", Map.class, (client, data, ack) -> pullNotices(client, data));
        server.addEventListener("pull_message_record", Map.class, (client, data, ack) -> pullRecords(client, data));
        server.addDisconnectListener(client -> online.remove(client.getSessionId()));
        server.start();
    }

    public int port() {
        return port;
    }

    public void stop() {
        server.stop();
        online.clear();
    }

    private void userOnline(SocketIOClient client, Map<?, ?> data) {
        Store.Doctor doctor;
        synchronized (store) {
            doctor = store.doctorByToken(text(data, "token"));
        }
        if (doctor == null) {
            answer(client, "user_online", 7, "登录已过期，请重新登录", null);
            return;
        }
        online.put(client.getSessionId(), doctor.id);
        answer(client, "user_online", 0, "ok", null);
    }

    private void sendMessage(SocketIOClient client, Map<?, ?> data) {
        Integer me = online.get(client.getSessionId());
        if (me == null) {
            answer(client, "send_msg", 6, "请先上线", null);
            return;
        }
        Store.Message message = new Store.Message();
        Store.Notice notice = new Store.Notice();
        synchronized (store) {
            Store.Doctor from = store.doctor(me);
            Store.Doctor to = store.doctor(number(data, "to_user_id"));
            if (to == null || !(data.get("content") instanceof String)) {
                answer(client, "send_msg", 1, "接收人或内容不正确", null);
                return;
            }
            message.from_user_id = from.id;
            message.to_user_id = to.id;
            message.message_type = number(data, "message_type");
            message.from_user_name = from.name;
            message.to_user_name = to.name;
            message.content = (String) data.get("content");
            message.session_id = text(data, "session_id");
            message.msg_id = UUID.randomUUID().toString();
            message.time = store.nextTime();
            message.custom = customOf(data);
            store.messages.add(message);

            Store.Order order = store.orderBySession(message.session_id);
            notice.key_id = from.id + "-" + to.id + "-" + message.session_id;
            notice.title = order != null ? from.name + "（" + orderTitle(order.type) + "）" : from.name;
            notice.content = message.message_type == 2 ? "[图片]" : message.content;
            notice.send_by = from.id;
            notice.send_by_name = from.name;
            notice.type = message.session_id.isEmpty() ? 1 : 2;
            notice.session_id = message.session_id;
            notice.custom = message.custom;
            notice.time = message.time;
            notice.unread = true;
            store.noticesOf(to.id).put(notice.key_id, notice);
        }
        sendTo(message.from_user_id, "session_message", message);
        sendTo(message.to_user_id, "session_message", message);
        sendTo(message.to_user_id, "message_center", notice);
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("msg_id", message.msg_id);
        extra.put("time", message.time);
        answer(client, "send_msg", 0, "ok", extra);
    }

    private void pullNotices(SocketIOClient client, Map<?, ?> data) {
        Integer me = online.get(client.getSessionId());
        if (me == null) {
            answer(client, "pull_message_center", 6, "请先上线", null);
            return;
        }
        int count = data.get("count") == null ? 20 : number(data, "count");
        List<Store.Notice> notices;
        synchronized (store) {
            notices = new ArrayList<>(store.noticesOf(me).values());
        }
        notices.sort((a, b) -> Long.compare(b.time, a.time));
        notices = notices.subList(0, Math.min(count, notices.size()));
        for (Store.Notice notice : notices) {
            client.sendEvent("message_center", notice);
        }
        answer(client, "pull_message_center", 0, "ok", Map.of("count", notices.size()));
    }

    private void pullRecords(SocketIOClient client, Map<?, ?> data) {
        Integer me = online.get(client.getSessionId());
        if (me == null) {
            answer(client, "pull_message_record", 6, "请先上线", null);
            return;
        }
        String session = text(data, "session_id");
        long after = data.get("last_time") instanceof Number ? ((Number) data.get("last_time")).longValue() : 0;
        int peer = number(data, "to_user_id");
        List<Store.Message> records = new ArrayList<>();
        synchronized (store) {
            for (Store.Message message : store.messages) {
                boolean between = message.from_user_id == me && message.to_user_id == peer
                        || message.from_user_id == peer && message.to_user_id == me;
                if (between && message.session_id.equals(session) && message.time > after) {
                    records.add(message);
                }
            }
        }
        for (Store.Message message : records) {
            client.sendEvent("session_message", message);
        }
        answer(client, "pull_message_record", 0, "ok", Map.of("count", records.size()));
    }

    private void sendTo(int doctorId, String event, Object payload) {
        for (Map.Entry<UUID, Integer> entry : online.entrySet()) {
            SocketIOClient client = server.getClient(entry.getKey());
            if (entry.getValue() == doctorId && client != null) {
                client.sendEvent(event, payload);
            }
        }
    }

    private static void answer(SocketIOClient client, String event, int code, String info, Map<String, Object> extra) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("event", event);
        response.put("code", code);
        response.put("info", info);
        if (extra != null) {
            response.putAll(extra);
        }
        client.sendEvent("ser_resp", response);
    }

    private static String orderTitle(int type) {
        return type == 1 ? "邀请专家" : type == 2 ? "转诊" : "远程诊断";
    }

    /** The message's custom part as sent; an empty one when it has none. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> customOf(Map<?, ?> data) {
        Object custom = data.get("custom");
        return custom instanceof Map ? (Map<String, Object>) custom : new LinkedHashMap<>();
    }

    private static String text(Map<?, ?> data, String name) {
        Object value = data.get(name);
        return value == null ? "" : value.toString();
    }

    private static int number(Map<?, ?> data, String name) {
        Object value = data.get(name);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(text(data, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
