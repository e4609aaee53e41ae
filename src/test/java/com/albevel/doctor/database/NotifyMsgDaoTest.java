/*
 * Exercises the local notice table through the DatabaseHelper singleton. Notices are stored per
 * key. A repeat with the same time is ignored, while a newer one replaces the row and makes it
 * unread again, and the unread count follows these changes. Queries return the newest notice
 * first. A second test checks that the nested custom part parsed from server JSON survives a save
 * and reload, and that a notice without one reads back with a null custom.
 */
package com.albevel.doctor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.albevel.doctor.AppTestSupport;
import com.albevel.doctor.model.im.CustomMsg;
import com.albevel.doctor.model.im.NotifyMsg;
import com.albevel.doctor.util.JsonUtil;

import org.junit.Test;

import java.util.List;

public class NotifyMsgDaoTest extends AppTestSupport {

    @Test
    public void storedUnreadUpsertedByTimeAndCounted() {
        DatabaseHelper db = DatabaseHelper.getInstance();
        assertEquals(0, db.countUnreadNotify());
        // The helper passes false as its last argument, yet both notices count as unread after
        // saving.
        db.saveNotifyMessage(notice("k1", "first", 1000, new CustomMsg()));
        db.saveNotifyMessage(notice("k2", "second", 2000, new CustomMsg()));
        assertEquals(2, db.countUnreadNotify());
        db.updateNotifyUnread("k1", false);
        assertEquals(1, db.countUnreadNotify());

        // The same notice again (same time) changes nothing, so it stays read.
        db.saveNotifyMessage(notice("k1", "again", 1000, new CustomMsg()));
        assertEquals(1, db.countUnreadNotify());
        // Rows come newest first, so with times 2000 and 1000 the k1 row is at index 1 and still
        // holds its first content.
        assertEquals("first", db.queryNotifyMessages().get(1).getContent());

        // A newer one under the key replaces it, unread, and comes first.
        db.saveNotifyMessage(notice("k1", "newer", 3000, new CustomMsg()));
        List<NotifyMsg> notices = db.queryNotifyMessages();
        assertEquals(2, notices.size());
        assertEquals("newer", notices.get(0).getContent());
        assertEquals(2, db.countUnreadNotify());
    }

    @Test
    public void customPartIsKeptAndMayBeMissing() {
        DatabaseHelper db = DatabaseHelper.getInstance();
        // Parsed from server-shaped JSON, so the custom object's fields come from its snake_case
        // keys.
        NotifyMsg fromServer = JsonUtil.fromJson("{\"key_id\":\"k\",\"title\":\"李华（转诊）\",\"content\":\"hi\",\"send_by\":2,"
                + "\"send_by_name\":\"李华\",\"type\":2,\"session_id\":\"s9\",\"custom\":{\"biz_type\":2,\"sponsor_id\":2,"
                + "\"order_id\":77},\"time\":5000,\"unread\":true}", NotifyMsg.class);
        db.saveNotifyMessage(fromServer);
        // Time 4000 is older than 5000, so the bare notice comes second.
        db.saveNotifyMessage(notice("bare", "no custom", 4000, null));
        List<NotifyMsg> notices = db.queryNotifyMessages();
        CustomMsg custom = notices.get(0).getCustom();
        assertEquals(2, custom.getBiz_type());
        assertEquals(2, custom.getSponsor_id());
        assertEquals(77, custom.getOrder_id());
        assertEquals("s9", notices.get(0).getSession_id());
        assertNull(notices.get(1).getCustom());
    }

    private static NotifyMsg notice(String key, String content, long time, CustomMsg custom) {
        return new NotifyMsg(key, "李华", content, 2, "李华", NotifyMsg.MSG_TYPE_CHAT, "", custom, time, false);
    }
}
