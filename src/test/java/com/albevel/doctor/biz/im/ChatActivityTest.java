/*
 * Runs ChatActivity end to end against the stub servers, with the app logged in as doctor 1 and a
 * socket.io PeerDoctor acting as doctor 2. Tests seed the server store with earlier messages, open
 * the chat from the doctors tab, and then check three things against each other: what the message
 * list shows, what the peer receives, and what the local database holds, along with the toasts.
 * The photo tests go through the permission flow and the album or the camera. They then fetch the
 * uploaded file back over HTTP to compare its bytes or its Content-Type. Checks that depend on
 * socket delivery or an upload sit inside waitUntil.
 */
package com.albevel.doctor.biz.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.albevel.doctor.AppTestSupport;
import com.albevel.doctor.app.AppManager;
import com.albevel.doctor.database.DatabaseHelper;
import com.albevel.doctor.model.im.CustomMsg;
import com.albevel.doctor.model.im.Photo;
import com.albevel.doctor.util.JsonUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ChatActivityTest extends AppTestSupport {

    /**
     * Both storage permissions together, so one loop can set their rationale flag and one call can
     * grant them from the settings page.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void twoDoctorsChat() throws Exception {
        // Seeds one message in each direction with an empty session id, which is the plain chat,
        // at times 1000 and 2000; the store now holds 2 messages.
        PeerDoctor.storeMessage(servers, 2, 1, "earlier question", 1000);
        PeerDoctor.storeMessage(servers, 1, 2, "earlier answer", 2000);
        loginAs("13800000001");
        PeerDoctor peer = new PeerDoctor(servers, 2);
        PeerDoctor.openChatWithLiHua(phone);
        waitUntil(() -> phone.find("earlier question") != null && phone.find("earlier answer") != null);

        // The padding is deliberate: the peer must receive "hi there" trimmed.
        phone.type("etContent", "  hi there  ");
        phone.tap("tvSend");
        // The input is cleared at once on tap, before the message has been delivered.
        assertEquals("", ((EditText) phone.find("etContent")).getText().toString());
        waitUntil(() -> peer.got("hi there") && phone.find("hi there") != null);

        phone.type("etContent", "   ");
        phone.tap("tvSend");
        phone.settle();
        // The count is 3: the two seeded messages plus "hi there". The whitespace-only input added
        // nothing to the store.
        assertEquals(3, servers.store().messages.size());

        peer.send(1, "", 1, "how are you");
        waitUntil(() -> phone.find("how are you") != null);
        // Four rows locally: the two history messages, the sent one and the received one. The
        // limit of 15 matches the first page seen in the next test.
        assertEquals(4, DatabaseHelper.getInstance().querySessionMessages(1, 2, 15, "").size());
        peer.close();
    }

    @Test
    public void olderPagesOtherSessionsOfflineAndSelf() throws Exception {
        // Twenty texts from doctor 2 at times 1000 to 20000, so "message 20" is the newest.
        for (int i = 1; i <= 20; i++) {
            PeerDoctor.storeMessage(servers, 2, 1, "message " + i, 1000L * i);
        }
        loginAs("13800000001");
        PeerDoctor.openChatWithLiHua(phone);
        // The first opening shows all 20. The test leaves only once the database has stored all of
        // them for this session.
        waitUntil(() -> messagesShown() == 20);
        phone.back();
        waitUntil(() -> DatabaseHelper.getInstance().countSessionMessages(1, 2, "") == 20);

        // Again: the newest 15 stored ones, older pages when scrolled up.
        PeerDoctor.openChatWithLiHua(phone);
        assertEquals(15, messagesShown());
        // Dragging down by 3000 scrolls toward the top, which loads the 5 older rows from the
        // database.
        phone.drag("messageList", 0, 3000);
        waitUntil(() -> messagesShown() == 20);

        // The peer's message of another session is not this chat's.
        PeerDoctor peer = new PeerDoctor(servers, 2);
        // A non-empty session id puts the message in another session; it is stored under that id
        // but neither shown here nor counted in this list.
        peer.send(1, "other-session", 1, "elsewhere");
        waitUntil(() -> DatabaseHelper.getInstance().countSessionMessages(1, 2, "other-session") == 1);
        assertNull(phone.find("elsewhere"));
        assertEquals(20, messagesShown());
        peer.close();

        // With the socket down, sending fails with a not-connected toast, and the text stays in
        // the input so it can be sent again.
        AppManager.getInstance().getImSocket().disconnect();
        phone.type("etContent", "are you there");
        phone.tap("tvSend");
        assertEquals("消息服务未连接，请稍后重试", phone.lastToast());
        assertEquals("are you there", ((EditText) phone.find("etContent")).getText().toString());

        // A chat intent aimed at doctor 1, the logged-in doctor, is refused with a toast and opens
        // no input bar.
        phone.top().startActivity(ChatActivity.buildChatIntent(phone.top(), 1, "张明", "", new CustomMsg()));
        phone.settle();
        assertEquals("不能和自己聊天", phone.lastToast());
        assertNull(phone.find("etContent"));
    }

    @Test
    public void albumPhotoAfterThePermissionIsCompressedUploadedAndSent() throws Exception {
        loginAs("13800000001");
        PeerDoctor peer = new PeerDoctor(servers, 2);
        PeerDoctor.openChatWithLiHua(phone);
        phone.tap("ivAdd");
        // Album path: grant storage, pick one picture, then confirm with the picker's apply button
        // showing a count of one.
        phone.tap("从相册选择");
        phone.answerPermissions(true);
        phone.tap("photo2.jpg");
        phone.tap("Apply(1)");
        waitUntil(() -> peer.received.size() == 1 && phone.find("aurora_iv_msgitem_photo") != null);
        // Message type 2 is a photo; its content is the upload's JSON answer.
        assertEquals(2, peer.received.get(0).getInt("message_type"));
        // What was uploaded is the compressed copy.
        File[] compressed = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tiny").listFiles();
        try (Response uploaded = get(peer.received.get(0).getString("content"))) {
            assertArrayEquals(Files.readAllBytes(compressed[0].toPath()), uploaded.body().bytes());
        }
        peer.close();
    }

    @Test
    public void refusedPermissionCameraPathChecksMediaTypesAndUploadFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        loginAs("13800000001");
        PeerDoctor peer = new PeerDoctor(servers, 2);
        PeerDoctor.openChatWithLiHua(phone);
        // With the rationale flag set, the permission library first shows its rationale dialog;
        // tapping resume goes on to the system request.
        rationale(true);
        phone.tap("ivAdd");
        phone.tap("拍照");
        phone.tap(app.getString(com.yanzhenjie.permission.R.string.permission_resume));
        // The rationale is cleared before refusing, so the refusal counts as final and the
        // settings dialog appears.
        rationale(false);
        phone.answerPermissions(false);
        // Refused for good: the settings dialog sends the person to the phone's settings, where they allow it.
        shadowOf(app).grantPermissions(STORAGE);
        phone.tap(app.getString(com.yanzhenjie.permission.R.string.permission_setting));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, phone.otherIntents().get(phone.otherIntents().size() - 1).getAction());
        // Back from the settings, the camera that was chosen takes the photo.
        waitUntil(() -> peer.received.size() == 1);
        // The camera shot is served back as image/jpg. The later sends show image/png and
        // image/jpeg, each following its file's format.
        assertEquals("image/jpg", typeOf(peer, 0));

        // sendPhoto is private, so it is called through reflection with a path directly, skipping
        // the picker.
        Method sendPhoto = ChatActivity.class.getDeclaredMethod("sendPhoto", String.class);
        sendPhoto.setAccessible(true);
        // An empty path gives a cannot-read-path toast; a .gif path gives an unsupported-type
        // toast.
        sendPhoto.invoke(phone.top(), "");
        assertEquals("无法读取图片路径", phone.lastToast());
        sendPhoto.invoke(phone.top(), "/sdcard/Pictures/scan.gif");
        assertEquals("暂不支持该图片类型", phone.lastToast());
        sendPhoto.invoke(phone.top(), picture("scan.png", Bitmap.CompressFormat.PNG));
        waitUntil(() -> peer.received.size() == 2);
        assertEquals("image/png", typeOf(peer, 1));
        sendPhoto.invoke(phone.top(), picture("scan.jpeg", Bitmap.CompressFormat.JPEG));
        waitUntil(() -> peer.received.size() == 3);
        assertEquals("image/jpeg", typeOf(peer, 2));
        peer.close();

        // With the servers stopped, the upload fails and only a toast reports it, so the test
        // waits for that toast.
        servers.stop();
        sendPhoto.invoke(phone.top(), picture("late.jpg", Bitmap.CompressFormat.JPEG));
        waitUntil(() -> "图片上传失败".equals(phone.lastToast()));
    }

    private void rationale(boolean show) {
        for (String permission : STORAGE) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, show);
        }
    }

    /**
     * Writes a 64x48 ARGB bitmap in the given format at quality 90 into the cache folder and
     * returns its path.
     */
    private static String picture(String name, Bitmap.CompressFormat format) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        }
        return file.getPath();
    }

    private static String typeOf(PeerDoctor peer, int index) throws Exception {
        try (Response response = get(peer.received.get(index).getString("content"))) {
            return response.header("Content-Type");
        }
    }

    private static Response get(String photoContent) throws Exception {
        // Photo message content is JSON parsed into Photo; its realityUrl is fetched
        // synchronously. The caller must close the Response.
        String url = JsonUtil.fromJson(photoContent, Photo.class).getRealityUrl();
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
    }

    private int messagesShown() {
        // Counts the adapter's items, not the laid-out views, so rows scrolled off screen are
        // still counted.
        return ((RecyclerView) phone.find("messageList")).getAdapter().getItemCount();
    }
}
