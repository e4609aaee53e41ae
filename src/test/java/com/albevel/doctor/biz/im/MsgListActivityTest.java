/*
 * Checks the message center list. Three stored notices from doctors 2, 3 and 4, at times 1000,
 * 2000 and 3000, all arrive unread after login. They are listed newest first, each with a red dot.
 * Pull-to-refresh brings in a notice stored later. Tapping a notice without a custom part does
 * nothing, while one with a custom part opens the chat. A new message during that chat makes its
 * notice unread again, and leaving the chat marks it read.
 */
package com.albevel.doctor.biz.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.albevel.doctor.AppTestSupport;
import com.albevel.doctor.database.DatabaseHelper;

import org.junit.Test;

public class MsgListActivityTest extends AppTestSupport {

    @Test
    public void noticesNewestFirstRefreshAndTapOpensTheChat() throws Exception {
        PeerDoctor.storeNotice(servers, "2-1-", 2, 1, "first", 1000, true);
        PeerDoctor.storeNotice(servers, "3-1-", 3, 1, "second", 2000, true);
        // The last argument false leaves this notice without a custom part.
        PeerDoctor.storeNotice(servers, "4-1-", 4, 1, "third", 3000, false);
        loginAs("13800000001");
        waitUntil(() -> DatabaseHelper.getInstance().countUnreadNotify() == 3);
        phone.tap("tab_id4");
        phone.tap("llMsg");
        String list = phone.describe();
        // The message argument prints the whole screen text when the order is wrong.
        assertTrue(list, list.indexOf("赵强：third") < list.indexOf("王芳：second")
                && list.indexOf("王芳：second") < list.indexOf("李华：first"));
        assertEquals(3, dots());

        // A notice the server got meanwhile comes with pull-to-refresh.
        PeerDoctor.storeNotice(servers, "5-1-", 5, 1, "fourth", 4000, true);
        // Dragging the swipe layout down by 600 triggers the refresh.
        phone.drag("swipe_layout", 0, 600);
        waitUntil(() -> phone.find("陈静：fourth") != null);
        assertEquals(4, dots());

        // A notice without a custom part opens nothing.
        phone.tap("赵强：third");
        assertTrue(phone.top() instanceof MsgListActivity);
        // Tapping the notice without a custom part neither opened anything nor marked it read.
        assertEquals(4, dots());

        phone.tap("李华：first");
        assertTrue(phone.top() instanceof ChatActivity);
        assertTrue(phone.describe().contains("\"李华\""));
        // A new message while the chat is open makes its notice unread again; leaving marks it read.
        PeerDoctor peer = new PeerDoctor(servers, 2);
        peer.send(1, "", 1, "one more");
        // The new message in the open chat made doctor 2's notice unread again, so 4 are unread.
        waitUntil(() -> DatabaseHelper.getInstance().countUnreadNotify() == 4);
        phone.back();
        peer.close();
        assertTrue(phone.top() instanceof MsgListActivity);
        // Only the notice of the chat just left was marked read; the other 3 stay unread.
        assertEquals(3, dots());
        assertEquals(3, DatabaseHelper.getInstance().countUnreadNotify());
    }

    private int dots() {
        // The -1 limit keeps trailing empty parts, so the parts minus one count every marker:
        // "a#redPointb#redPoint" splits into 3 parts, which gives 2.
        return phone.describe().split("#redPoint", -1).length - 1;
    }
}
