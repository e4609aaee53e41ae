/*
 * Checks the chat screen for type 1 orders. The sponsor of an order in status 20 sees a terminate
 * button and the input bar. Cancelling the confirmation leaves both the chat and the status alone,
 * while confirming moves the order to status 50 and closes the chat. The receiver opens an order
 * in status 10 from the message center and finds no input bar. Once order/accept is stubbed for
 * that order, reopening shows the bar but still no terminate button.
 */
package com.albevel.doctor.biz.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.albevel.doctor.biz.transfer.OrderChatTestSupport;
import com.albevel.doctor.database.DatabaseHelper;
import com.albevel.stubs.server.Store;

import org.junit.Test;

public class ChatConsultTest extends OrderChatTestSupport {

    @Test
    public void sponsorTerminatesTheAcceptedConsultation() {
        Store.Order order = seedOrder(1, 20, 2);
        loginAs(SPONSOR);
        openOrderChat(1);
        waitUntil(() -> phone.find("终止会诊") != null);
        assertTrue(phone.find("etContent") != null);
        phone.tap("终止会诊");
        phone.tap("取消");
        assertTrue(phone.top() instanceof ChatActivity);
        // Cancelling changed nothing on the server.
        assertEquals(20, order.status);
        phone.tap("终止会诊");
        phone.tap("确定");
        waitUntil(() -> !(phone.top() instanceof ChatActivity));
        assertEquals(50, order.status);
        assertEquals("操作成功", phone.lastToast());
    }

    @Test
    public void onlyAnAcceptedConsultationHasTheInputBarAndOnlyTheSponsorTerminates() throws Exception {
        Store.Order order = seedOrder(1, 10, 2);
        // Adds a message-center notice for the order, titled as the tap below expects.
        notice(order, "张明（邀请专家）");
        loginAs(RECEIVER);
        // Waits for the notice to arrive before going to the messages tab.
        waitUntil(() -> DatabaseHelper.getInstance().countUnreadNotify() > 0); // the notice came in
        phone.tap("tab_id4");
        phone.tap("llMsg");
        phone.tap("张明（邀请专家）");
        waitUntil(() -> phone.top() instanceof ChatActivity);
        // Lets the chat finish loading, so the nulls below are not just early checks.
        phone.run(1500);
        assertNull(phone.find("etContent"));
        assertNull(phone.find("终止会诊"));
        phone.back();
        // After order/accept is stubbed for this order id, reopening the same notice finds the
        // order accepted.
        stub("order/accept", "orderId", String.valueOf(order.id));
        phone.tap("张明（邀请专家）");
        waitUntil(() -> phone.top() instanceof ChatActivity && phone.find("etContent") != null);
        assertNull(phone.find("终止会诊"));
    }
}
