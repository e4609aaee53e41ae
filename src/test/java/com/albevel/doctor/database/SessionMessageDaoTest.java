/*
 * Exercises the chat message table through DatabaseHelper. A message is keyed by its id together
 * with its sender, stored once and never rewritten, and queried for one pair of doctors in one
 * session in either direction. The newest page comes back in ascending time order, while a page
 * before a given time comes back newest first. The second test checks how a SessionMessage derives
 * its UI type, status and thumbnail path from whether the current user sent it and from its
 * numeric type.
 */
package com.albevel.doctor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.albevel.doctor.AppTestSupport;
import com.albevel.doctor.app.AppManager;
import com.albevel.doctor.model.im.CustomMsg;
import com.albevel.doctor.model.im.SessionMessage;

import org.junit.Test;

import java.util.List;

import cn.jiguang.imui.commons.models.IMessage.MessageStatus;
import cn.jiguang.imui.commons.models.IMessage.MessageType;

public class SessionMessageDaoTest extends AppTestSupport {

    @Test
    public void savedOnceNewestFirstPageAndPagesBeforeATime() {
        DatabaseHelper db = DatabaseHelper.getInstance();
        for (int i = 1; i <= 20; i++) {
            // Even i goes from doctor 1 to 2 and odd i from 2 to 1, all in session s, with times
            // from 1000 to 20000.
            db.saveSessionMessage(message(i % 2 == 0 ? 1 : 2, i % 2 == 0 ? 2 : 1, 1, "text " + i, "s", "m" + i, 1000L * i));
        }
        // One message in another session and one from a third doctor, both outside the pair's
        // counts below.
        db.saveSessionMessage(message(2, 1, 1, "other session", "t", "x1", 500));
        db.saveSessionMessage(message(3, 1, 1, "other doctor", "s", "y1", 600));
        // A message already stored is neither stored again nor rewritten; the same id from other senders is another message.
        db.saveSessionMessage(message(1, 2, 1, "changed", "s", "m20", 20000));
        db.saveSessionMessage(message(2, 1, 1, "same id, other sender", "s", "m20", 20500));
        // The 20 originals plus the same-id message from doctor 2 make 21; the changed copy was
        // ignored.
        assertEquals(21, db.countSessionMessages(1, 2, "s"));

        // The newest 15 of 21 come back oldest first: text 7 to text 20, then the message at
        // 20500.
        List<SessionMessage> recent = db.querySessionMessages(1, 2, 15, "s");
        assertEquals(15, recent.size());
        assertEquals("text 7", recent.get(0).getContent());
        assertEquals("text 20", recent.get(13).getContent());
        assertEquals("same id, other sender", recent.get(14).getContent());

        // Before 6000 with a limit of 4 gives 5000 down to 2000, newest first, unlike the page
        // above.
        List<SessionMessage> before = db.querySessionMessagesBefore(1, 2, 4, 6000, "s");
        assertEquals(4, before.size());
        assertEquals(5000, before.get(0).getTime());
        assertEquals(2000, before.get(3).getTime());
        // With the pair given the other way round, only the message at 1000 lies before 2000.
        assertEquals(1, db.querySessionMessagesBefore(2, 1, 15, 2000, "s").size());
        // The bound is strict: nothing lies before the earliest message at 1000.
        assertEquals(0, db.querySessionMessagesBefore(1, 2, 15, 1000, "s").size());
    }

    @Test
    public void typeAndStatusFollowTheSender() {
        // User 1 is the current user, so messages from 1 are sent and messages from 2 are
        // received.
        AppManager.getInstance().setUserId(1);
        String photo = "{\"realityUrl\":\"http://h/p.jpg\",\"largeurl\":\"http://h/p_l.jpg\",\"thumbnailsurl\":\"http://h/p_t.jpg\"}";
        SessionMessage mine = message(1, 2, 2, photo, "", "a", 1);
        SessionMessage theirs = message(2, 1, 1, "hi", "", "b", 2);
        // Type 7 is not a known type and falls back to text.
        SessionMessage unknown = message(1, 2, 7, "?", "", "c", 3);
        assertEquals(MessageType.SEND_IMAGE, mine.getType());
        assertEquals(MessageStatus.SEND_SUCCEED, mine.getMessageStatus());
        // For an image, the media path is the thumbnail URL from the content JSON; text messages
        // have none.
        assertEquals("http://h/p_t.jpg", mine.getMediaFilePath());
        assertEquals(MessageType.RECEIVE_TEXT, theirs.getType());
        assertEquals(MessageStatus.RECEIVE_SUCCEED, theirs.getMessageStatus());
        assertNull(theirs.getMediaFilePath());
        assertEquals(MessageType.SEND_TEXT, unknown.getType());
        assertEquals(MessageType.RECEIVE_IMAGE, message(2, 1, 2, photo, "", "d", 4).getType());
    }

    private static SessionMessage message(int from, int to, int type, String content, String session, String id, long time) {
        return new SessionMessage(from, to, type, "n" + from, "n" + to, content, session, id, time, new CustomMsg());
    }
}
