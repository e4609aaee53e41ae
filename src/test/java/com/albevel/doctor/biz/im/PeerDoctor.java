/*
 * Plays another doctor's app in tests and writes fixtures into the stub server's store. The
 * constructor registers the token "peer-<id>", connects a new websocket-only socket.io client that
 * goes online with that token, and blocks until the server answers. Later session_message events
 * are collected in received. The static helpers add messages or notices to the store under its
 * lock and navigate the phone to a chat. Each instance must be closed when the test is done with
 * it.
 */
package com.albevel.doctor.biz.im;

import static org.junit.Assert.assertTrue;

import com.albevel.stubs.host.Phone;
import com.albevel.stubs.server.Store;
import com.albevel.stubs.server.StubServers;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.socket.client.IO;
import io.socket.client.Socket;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The other doctor in their own app: a socket.io client online with a login token; keeps what it receives. */
final class PeerDoctor {

    /**
     * A copy-on-write list, because socket callbacks add to it on their own thread while the test
     * thread reads it.
     */
    final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private final StubServers servers;
    private final Socket socket;

    PeerDoctor(StubServers servers, int id) throws Exception {
        this.servers = servers;
        // The store is shared with the stub servers' threads, so every write here locks it.
        synchronized (servers.store()) {
            servers.store().tokens.put("peer-" + id, id);
        }
        IO.Options options = new IO.Options();
        // forceNew gives each peer its own connection rather than a shared one for the same URL.
        options.forceNew = true;
        options.transports = new String[]{"websocket"};
        socket = IO.socket(servers.imUrl(), options);
        CountDownLatch online = new CountDownLatch(1);
        // The first ser_resp releases the constructor; later ones do nothing.
        socket.on("ser_resp", args -> online.countDown());
        socket.on("session_message", args -> received.add((JSONObject) args[0]));
        // Registered before connect so the first connection is not missed; each reconnection goes
        // online again.
        socket.on(Socket.EVENT_CONNECT, args -> socket.emit("user_online", json("token", "peer-" + id)));
        socket.connect();
        // Fails the test if the server has not answered within 5 seconds.
        assertTrue(online.await(5, TimeUnit.SECONDS));
    }

    void send(int to, String sessionId, int type, String content) throws Exception {
        // An empty session id sends the message in the plain chat; type 1 is text and type 2 a
        // photo.
        socket.emit("send_msg", json("to_user_id", to).put("session_id", sessionId).put("message_type", type)
                .put("content", content));
    }

    /** Uploads the picture as the app does and sends the answer as a photo message. */
    void sendPhoto(int to, File picture) throws Exception {
        // The file goes up as form field "img" labelled image/jpeg, whatever its real format.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("img", picture.getName(),
                RequestBody.create(MediaType.parse("image/jpeg"), Files.readAllBytes(picture.toPath()))).build();
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(servers.uploadUrl()).post(body).build()).execute()) {
            // The upload's answer is sent unchanged as the photo message content.
            send(to, "", 2, response.body().string());
        }
    }

    boolean got(String content) {
        // optString gives an empty string for messages without content, so those never match.
        return received.stream().anyMatch(message -> content.equals(message.optString("content")));
    }

    void close() {
        socket.disconnect();
        // Disconnects first, then frees the socket.
        socket.close();
    }

    /** A text of the server's store between two doctors, as if sent earlier at that time. */
    static void storeMessage(StubServers servers, int from, int to, String content, long time) {
        Store.Message message = new Store.Message();
        message.from_user_id = from;
        message.to_user_id = to;
        message.message_type = 1;
        message.from_user_name = servers.store().doctor(from).name;
        message.to_user_name = servers.store().doctor(to).name;
        message.content = content;
        message.session_id = "";
        // The id comes from the time, so time 2000 gives "m-2000"; seeds with equal times share an
        // id.
        message.msg_id = "m-" + time;
        message.time = time;
        message.custom = new LinkedHashMap<>();
        synchronized (servers.store()) {
            servers.store().messages.add(message);
        }
    }

    /** A message-center notice of the server's store for doctor to; without a custom part when custom is false. */
    static void storeNotice(StubServers servers, String key, int from, int to, String content, long time, boolean custom) {
        Store.Notice notice = new Store.Notice();
        notice.key_id = key;
        // Title and sender name are both the sending doctor's name.
        notice.title = notice.send_by_name = servers.store().doctor(from).name;
        notice.content = content;
        notice.send_by = from;
        notice.type = 1;
        notice.session_id = "";
        // Without a custom part the notice is left null, which is what makes it open nothing in
        // the list.
        notice.custom = custom ? new LinkedHashMap<>() : null;
        notice.time = time;
        notice.unread = true;
        synchronized (servers.store()) {
            // Notices are keyed per receiver, so storing the same key twice replaces the first
            // one.
            servers.store().noticesOf(to).put(key, notice);
        }
    }

    /** Opens the chat with 李华 from the doctors tab's first "start conversation". */
    static void openChatWithLiHua(Phone phone) {
        phone.tap("tab_id2");
        // Waits up to 8000 ms for the doctors list to show its button.
        assertTrue(phone.waitFor(() -> phone.find("发起会话") != null, 8000));
        phone.tap("发起会话");
        // The header title proves the chat opened with that doctor.
        assertTrue(phone.describe().contains("#common_header_title \"李华\""));
    }

    /**
     * Wraps the checked JSONException so the lambdas and chained calls can build JSON inline.
     */
    private static JSONObject json(String name, Object value) {
        try {
            return new JSONObject().put(name, value);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
