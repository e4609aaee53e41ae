/*
 * Covers type 3 diagnosis orders in the chat. The sponsor picks a patient and a doctor, must fill
 * in a diagnosis, and the send creates the order plus one summary text in the order's session.
 * After order/arrange is stubbed, the sponsor gets the input bar and a notify-patient dialog. That
 * dialog checks fee, date and time in that order before it sets the fee, the date, the period and
 * status 50. The receiver first gets okay and refuse buttons instead of the input bar; either
 * answer sends a fixed text.
 */
package com.albevel.doctor.biz.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.albevel.doctor.biz.transfer.OrderChatTestSupport;
import com.albevel.stubs.server.Store;

import org.junit.Test;

public class ChatDiagnoseTest extends OrderChatTestSupport {

    @Test
    public void sponsorSendsTheDiagnosisRequest() {
        loginAs(SPONSOR);
        openConsult(3);
        // The first "选择" button picks the patient.
        phone.tap("选择"); // 郑小宝
        waitUntil(() -> phone.find("李华") != null);
        // tvAction picks the doctor row that has appeared.
        phone.tap("tvAction");
        waitUntil(() -> phone.find("tvPatientInfo") != null);
        assertEquals("患者：郑小宝 男 8岁", ((TextView) phone.find("tvPatientInfo")).getText().toString());
        phone.tap("tvSend");
        assertEquals("请输入诊断信息", phone.lastToast());
        // A missing diagnosis stops the send before any order exists.
        assertTrue(servers.store().orders.isEmpty());
        // The trailing space must be trimmed, as the order's diagnosis shows below.
        phone.type("etDiagnoseInfo", "2型糖尿病 ");
        phone.tap("tvSend");
        waitUntil(() -> messages().size() == 1);
        Store.Order order = servers.store().orders.get(0);
        assertEquals(3, order.type);
        assertEquals(2, order.receiverId);
        assertEquals("2型糖尿病", order.diagnosis);
        // The summary has three lines: kind header, patient with commas, diagnosis.
        String summary = "特需诊断申请\n患者：郑小宝，男，8岁\n诊断信息：2型糖尿病";
        assertEquals(summary, messages().get(0).content);
        assertEquals(order.sessionId, messages().get(0).session_id);
        waitUntil(() -> phone.find(summary) != null);
        // The diagnosis form is gone once the request is sent.
        assertNull(phone.find("etDiagnoseInfo"));
    }

    @Test
    public void sponsorNotifiesThePatientOnceTheDiagnosisIsAccepted() throws Exception {
        Store.Order order = seedOrder(3, 10, 2);
        loginAs(SPONSOR);
        openOrderChat(3);
        // While the order is not arranged, the sponsor has neither an input bar nor a notify
        // button.
        assertNull(phone.find("etContent"));
        assertNull(phone.find("通知患者"));
        phone.back();
        stub("order/arrange", "orderId", String.valueOf(order.id), "isArranged", "1");
        phone.tap("进入聊天");
        waitUntil(() -> phone.find("通知患者") != null);
        assertNotNull(phone.find("etContent"));
        phone.tap("通知患者");
        phone.tap("tvConfirm");
        // Each empty field is reported in turn: fee first, then date, then time.
        assertEquals("请输入诊疗费用", phone.lastToast());
        phone.type("etFee", "200.5");
        phone.tap("tvConfirm");
        assertEquals("请选择诊断日期", phone.lastToast());
        phone.tap("tvDiaDate");
        // The picker's default date is accepted as is.
        phone.tap("pickerview_submit");
        phone.tap("tvConfirm");
        assertEquals("请选择诊断时间", phone.lastToast());
        phone.tap("tvDiaTime");
        phone.tap("上午");
        String date = ((TextView) phone.find("tvDiaDate")).getText().toString();
        assertNull(order.fee);
        phone.tap("tvConfirm");
        waitUntil(() -> !(phone.top() instanceof ChatActivity));
        // The fee is stored with two decimals: 200.5 becomes "200.50".
        assertEquals("200.50", order.fee);
        assertEquals(date, order.attendingDate);
        // Choosing "上午" gives attendingPeriod 2.
        assertEquals(2, order.attendingPeriod);
        assertEquals(50, order.status);
    }

    @Test
    public void receiverSaysOkayAndTheInputBarOpens() {
        Store.Order order = seedOrder(3, 10, 2);
        loginAs(RECEIVER);
        openOrderChat(3);
        waitUntil(() -> phone.find("好的") != null);
        assertNotNull(phone.find("拒绝"));
        assertNull(phone.find("etContent"));
        phone.tap("好的");
        waitUntil(() -> phone.find("etContent") != null);
        // Okay sets attendingStatus 2 and status 20 and sends "好的" as a text in the order's
        // session.
        assertEquals(2, order.attendingStatus);
        assertEquals(20, order.status);
        assertEquals("好的", messages().get(0).content);
        assertEquals(order.sessionId, messages().get(0).session_id);
        assertNull(phone.find("拒绝"));
        phone.back();
        // An accepted order opens with the input bar straight away.
        phone.tap("进入聊天"); // now accepted: the input bar at once
        waitUntil(() -> phone.top() instanceof ChatActivity && phone.find("etContent") != null);
        assertNull(phone.find("拒绝"));
    }

    @Test
    public void receiverRefusesTheDiagnosis() {
        Store.Order order = seedOrder(3, 10, 2);
        loginAs(RECEIVER);
        openOrderChat(3);
        waitUntil(() -> phone.find("拒绝") != null);
        phone.tap("拒绝");
        waitUntil(() -> messages().size() == 1);
        // Refusing sets attendingStatus 1 and sends the fixed refusal to doctor 1, the sponsor; no
        // input bar follows.
        assertEquals(1, order.attendingStatus);
        String refusal = "抱歉，暂时无法为该患者提供特需诊断。";
        assertEquals(refusal, messages().get(0).content);
        assertEquals(1, messages().get(0).to_user_id);
        waitUntil(() -> phone.find(refusal) != null);
        assertNull(phone.find("好的"));
        assertNull(phone.find("etContent"));
    }
}
