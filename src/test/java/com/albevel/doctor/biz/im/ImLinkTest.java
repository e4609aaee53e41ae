/*
 * Checks the socket link between the app and the stub IM server. A live message from the peer is
 * stored both as a session message and as an unread notice, and the red point appears on the
 * messages tab. Notices the server holds before login come in when the app connects: of 25 stored
 * ones only the newest 20 arrive, stored newest first and unread.
 */
package com.albevel.doctor.biz.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.albevel.doctor.AppTestSupport;
import com.albevel.doctor.database.DatabaseHelper;
import com.albevel.doctor.model.im.NotifyMsg;

import org.junit.Test;

import java.util.List;

public class ImLinkTest extends AppTestSupport {

    @Test
    public void peersMessageIsStoredItsNoticeUnreadAndMinesDotShows() throws Exception {
        loginAs("13800000001");
        phone.tap("tab_id4");
        // No red point before any message arrives.
        assertNull(phone.find("ivRedPoint"));
        PeerDoctor peer = new PeerDoctor(servers, 2);
        peer.send(1, "", 1, "hello");
        waitUntil(() -> phone.find("ivRedPoint") != null);
        DatabaseHelper db = DatabaseHelper.getInstance();
        assertEquals("hello", db.querySessionMessages(1, 2, 15, "").get(0).getContent());
        assertEquals("hello", db.queryNotifyMessages().get(0).getContent());
        assertEquals(1, db.countUnreadNotify());
        peer.close();
    }

    @Test
    public void onConnectTheNewest20NoticesComeAndAreStoredUnread() {
        for (int i = 1; i <= 25; i++) {
            // The times run from 1000 to 25000, so notice 25 is the newest.
            PeerDoctor.storeNotice(servers, "n" + i, 2, 1, "notice " + i, 1000L * i, true);
        }
        loginAs("13800000001");
        DatabaseHelper db = DatabaseHelper.getInstance();
        waitUntil(() -> db.queryNotifyMessages().size() == 20);
        List<NotifyMsg> notices = db.queryNotifyMessages();
        assertEquals("notice 25", notices.get(0).getContent());
        // The 20 delivered notices run from 25 down to 6; notices 1 to 5 never arrive.
        assertEquals("notice 6", notices.get(19).getContent());
        assertEquals(20, db.countUnreadNotify());
    }
}
