/*
 * Drives the feedback screen from doctor 2's Mine tab. The contact phone number must fire an
 * ACTION_DIAL intent. A blank entry must be refused with a toast and leave the screen open. A real
 * entry must return to the main screen and leave exactly one trimmed feedback row for doctor 2 in
 * the server's store.
 */
package com.albevel.doctor.biz.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.albevel.doctor.biz.MainActivity;
import com.albevel.stubs.server.Store;

import org.junit.Test;

import java.util.List;

public class FeedbackActivityTest extends MineTestSupport {

    @Test
    public void feedbackIsSentOnlyWithTextAndThePhoneNumberOpensTheDialer() {
        openMine("13800000002");
        phone.tap("tvContact");
        phone.tap("tvPhone");
        // The dial intent is the newest intent the app sent outside itself, so it is read from the
        // end of the recorded list.
        Intent dial = phone.otherIntents().get(phone.otherIntents().size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        // Three spaces count as empty: the screen stays open and no feedback reaches the store, as
        // the single row checked below shows.
        phone.type("etContent", "   ");
        phone.tap("tvSubmit");
        assertEquals("请输入反馈内容", phone.lastToast());
        assertTrue(phone.top() instanceof FeedbackActivity);

        phone.type("etContent", " 希望增加夜间模式 ");
        phone.tap("tvSubmit");
        waitUntil(() -> phone.top() instanceof MainActivity);
        assertEquals("操作成功", phone.lastToast());
        // The store is read under its own lock, as every store access in these tests is, so the
        // server's writes cannot interleave with the checks.
        synchronized (servers.store()) {
            List<Store.Feedback> sent = servers.store().feedback;
            assertEquals(1, sent.size());
            // Doctor 2 is the one whose mobile was logged in above, and the spaces typed around
            // the text are gone from the stored content.
            assertEquals(2, sent.get(0).doctorId);
            assertEquals("希望增加夜间模式", sent.get(0).content);
        }
    }
}
