/*
 * Checks the mine tab. An unread notice stored before login dots the tab, and the doctor's name
 * and avatar show. Four entries open their screens, and a message from another doctor over the IM
 * socket dots the tab until it is read in the message list. Two tests cover the avatar tap: asking
 * for storage and picking a photo in Matisse, and the denied path that offers settings. peerWrites
 * plays the other doctor with its own socket.io client connected to the stub IM server.
 */
package com.albevel.doctor.biz.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.albevel.doctor.biz.MainActivity;
import com.albevel.doctor.biz.im.ChatActivity;
import com.albevel.doctor.biz.im.MsgListActivity;
import com.albevel.doctor.biz.mine.FeedbackActivity;
import com.albevel.doctor.biz.mine.MineTestSupport;
import com.albevel.doctor.biz.mine.MyAccountActivity;
import com.albevel.doctor.biz.mine.PersonalInfoActivity;
import com.albevel.stubs.host.PhotoLibrary;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionActivity;
import com.zhihu.matisse.ui.MatisseActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import io.socket.client.IO;
import io.socket.client.Socket;

public class MineFragmentTest extends MineTestSupport {

    @Test
    public void aNoticeWaitingAtLoginDotsTheMineTab() {
        // The notice sits unread in doctor 1's store before login, so the app must fetch it while
        // logging in.
        synchronized (servers.store()) {
            com.albevel.stubs.server.Store.Notice notice = new com.albevel.stubs.server.Store.Notice();
            notice.key_id = "2-1-waiting";
            notice.title = "李华";
            notice.content = "请看一下这位患者";
            notice.send_by = 2;
            notice.type = 1;
            notice.time = servers.store().nextTime();
            notice.unread = true;
            servers.store().noticesOf(1).put(notice.key_id, notice);
        }
        loginAs("13800000001");
        // Waits until the app has saved the notice as unread in its local database before opening
        // the tab.
        waitUntil(() -> com.albevel.doctor.database.DatabaseHelper.getInstance().countUnreadNotify() == 1);
        phone.tap("tab_id4");
        assertTrue(phone.find("ivRedPoint") != null);
    }

    @Test
    public void mineTabShowsTheDoctorOpensItsScreensAndDotsUnreadNotices() throws Exception {
        synchronized (servers.store()) {
            // The avatar comes from PhotoLibrary's picture 3, which the avatar view must later
            // show, as checked by shows.
            servers.store().doctor(1).avatar = PhotoLibrary.uriOf(3).toString();
        }
        openMine("13800000001");
        assertEquals("张明", ((android.widget.TextView) phone.find("tvName")).getText().toString());
        waitUntil(() -> shows("ivAvatar", 60, 90, 200));

        // Each pair holds a tapped view id and the activity class that view must open, and back
        // must return to MainActivity every time.
        String[][] entries = {{"ivSetting", PersonalInfoActivity.class.getName()}, {"llMsg", MsgListActivity.class.getName()},
                {"tvMyAccount", MyAccountActivity.class.getName()}, {"tvContact", FeedbackActivity.class.getName()}};
        for (String[] entry : entries) {
            phone.tap(entry[0]);
            assertEquals(entry[1], phone.top().getClass().getName());
            phone.back();
            assertTrue(phone.top() instanceof MainActivity);
        }

        assertNull(phone.find("ivRedPoint"));
        Socket peer = peerWrites(2, "明天的会诊改到下午");
        waitUntil(() -> phone.find("ivRedPoint") != null);
        phone.tap("llMsg");
        phone.tap("李华：明天的会诊改到下午");
        assertTrue(phone.top() instanceof ChatActivity);
        phone.back();
        phone.back();
        // Opening the chat reads the message, so once the chat and the message list are closed,
        // the dot is gone.
        assertNull(phone.find("ivRedPoint"));
        peer.disconnect();
    }

    @Test
    public void avatarAsksForStorageThenShowsThePickedPicture() {
        openMine("13800000001");
        phone.tap("ivAvatar");
        // Without storage permission the tap first opens the permission screen, and granting it
        // opens the picker.
        assertTrue(phone.top() instanceof PermissionActivity);
        phone.answerPermissions(true);
        assertTrue(phone.top() instanceof MatisseActivity);
        phone.tap("photo2.jpg");
        // Apply(1) confirms the one selected picture and returns to the main screen.
        phone.tap("Apply(1)");
        assertTrue(phone.top() instanceof MainActivity);
        waitUntil(() -> shows("ivAvatar", 60, 160, 80));
    }

    @Test
    public void deniedStorageOffersSettingsAndAHeldPermissionOpensThePickerAtOnce() {
        openMine("13800000001");
        phone.tap("ivAvatar");
        phone.answerPermissions(false);
        // After a denial a dialog offers settings, and Cancel closes it and leaves the main screen
        // on top.
        phone.tap("Cancel");
        assertTrue(phone.top() instanceof MainActivity);
        assertNull(phone.topDialog());

        // Denied again; in the settings screen the person then allows storage.
        phone.tap("ivAvatar");
        phone.answerPermissions(false);
        // The permission is granted before Setting is tapped, so it is held when the app comes
        // back from settings and the picker opens.
        shadowOf(phone.top().getApplication()).grantPermissions(Permission.STORAGE);
        phone.tap("Setting");
        List<Intent> other = phone.otherIntents();
        // The last intent sent to another app opens this app's details in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, other.get(other.size() - 1).getAction());
        assertTrue(phone.top() instanceof MatisseActivity);
        phone.back();

        phone.tap("ivAvatar");
        // With storage now held, the tap goes straight to the picker.
        assertTrue(phone.top() instanceof MatisseActivity);
    }

    /** Doctor peerId, in the IM app on another phone, writes to doctor 1. */
    private Socket peerWrites(int peerId, String text) throws Exception {
        synchronized (servers.store()) {
            // Registers a token so the stub server maps it to doctor peerId when the peer sends
            // user_online.
            servers.store().tokens.put("peer-token", peerId);
        }
        IO.Options options = new IO.Options();
        options.transports = new String[]{"websocket"};
        // Websocket only, and forceNew gives the peer its own connection instead of a shared
        // manager.
        options.forceNew = true;
        Socket peer = IO.socket(servers.imUrl(), options);
        AtomicBoolean online = new AtomicBoolean();
        // Any ser_resp reply marks the peer as online, and the message is sent only after that.
        peer.on("ser_resp", args -> online.set(true));
        peer.connect();
        waitUntil(peer::connected);
        peer.emit("user_online", new JSONObject().put("userType", 2).put("token", "peer-token"));
        waitUntil(online::get);
        // An empty session id with to_user_id 1 sends text (message_type 1) to doctor 1. The
        // caller disconnects the returned socket.
        peer.emit("send_msg", new JSONObject().put("session_id", "").put("to_user_id", 1).put("message_type", 1)
                .put("content", text).put("custom", new JSONObject()));
        return peer;
    }
}
