/*
 * Seeds orders that doctor 1 sent, each with a business type, a status and a receiver. It then
 * checks each consult type's my-orders tab: row order, the button text and enabled state per
 * status, cancelling a sent consultation through its confirm dialog, and that chat buttons open
 * ChatActivity with the receiver and the session id. The helpers return to the home page before
 * opening a list, and return to the list after each chat.
 */
package com.albevel.doctor.biz.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.albevel.doctor.biz.MainActivity;
import com.albevel.doctor.biz.im.ChatActivity;
import com.albevel.doctor.biz.transfer.OrderDetailActivity;
import com.albevel.stubs.server.Store;

import org.junit.Test;

import java.util.Arrays;

public class OrdersTest extends ConsultTestSupport {

    /**
     * openConsult taps home-page entries, so every activity above MainActivity is backed out
     * first.
     */
    private void openOrders(int type) {
        while (!(phone.top() instanceof MainActivity)) {
            phone.back();
        }
        openConsult(type);
        phone.tap("我的订单");
    }

    /** Taps the row's button and checks the chat it opens, then goes back to the list. */
    private void assertOpensChat(String doctor, Store.Order order) {
        tapInRow(doctor);
        assertTrue(phone.top() instanceof ChatActivity);
        Intent intent = phone.top().getIntent();
        // Uid and session id are joined into one string so a mismatch shows both in a single
        // failure. For example, receiver 3 with session "session-7" must read "3 session-7".
        assertEquals(order.receiverId + " " + order.sessionId,
                intent.getIntExtra("key_to_uid", 0) + " " + intent.getStringExtra("key_session_id"));
        while (!(phone.top() instanceof ConsultBizActivity)) {
            phone.back();
        }
    }

    @Test
    public void aSentConsultationIsCancelledAfterConfirmingAndAnAcceptedOneOpensTheChat() {
        // A status-10 consultation offers cancel, status 20 offers the chat, and status 40 shows a
        // disabled finished button. The type-2 order must stay out of this type-1 list.
        Store.Order sent = seedOrder(1, 10, 2);
        Store.Order accepted = seedOrder(1, 20, 3);
        seedOrder(1, 40, 4);
        seedOrder(2, 10, 5);
        loginAs("13800000001");
        openOrders(1);
        // Rows come newest first: the last-seeded type-1 order, to receiver 4, tops the list.
        assertEquals(Arrays.asList("医生：赵强", "医生：王芳", "医生：李华"), texts("tvName"));
        assertEquals("已完成", buttonText("赵强"));
        assertFalse(rowAction("赵强").isEnabled());

        assertEquals("取消会诊", buttonText("李华"));
        tapInRow("李华");
        assertNotNull(phone.find("确定取消该会诊吗？"));
        // Dismissing the confirm dialog sends nothing, so the store still holds status 10.
        phone.tap("取消");
        assertEquals(10, sent.status);
        tapInRow("李华");
        phone.tap("确定");
        // Confirming moves the stored order to 40, and the row's button switches to the finished
        // text while its state line reads cancelled.
        waitUntil(() -> sent.status == 40 && "已完成".equals(buttonText("李华")));
        assertEquals("操作成功", phone.lastToast());
        assertEquals("状态：已取消", texts("tvState").get(2));

        assertEquals("进入聊天", buttonText("王芳"));
        assertOpensChat("王芳", accepted);
    }

    @Test
    public void transferAndDiagnosisButtonsByStatus() {
        Store.Order transferSent = seedOrder(2, 10, 2);
        // A finished transfer with transferStatus 1 opens OrderDetailActivity instead of a chat.
        seedOrder(2, 50, 3).transferStatus = 1;
        Store.Order diagnosisAccepted = seedOrder(3, 20, 4);
        seedOrder(3, 50, 5);
        loginAs("13800000001");
        openOrders(2);
        assertEquals(Arrays.asList("医生：王芳", "医生：李华"), texts("tvName"));
        // Unlike a sent consultation, a sent transfer (status 10) opens the chat.
        assertOpensChat("李华", transferSent);
        tapInRow("王芳");
        assertTrue(phone.top() instanceof OrderDetailActivity);

        openOrders(3);
        assertOpensChat("赵强", diagnosisAccepted);
        Activity list = phone.top();
        assertEquals("已完成", buttonText("陈静"));
        // A finished diagnosis's button does nothing, so the same activity stays on top.
        tapInRow("陈静");
        assertTrue(phone.top() == list);
    }
}
