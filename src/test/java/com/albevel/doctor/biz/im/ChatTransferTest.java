/*
 * Covers type 2 transfer orders in the chat. The sponsor fills photo slots, deletes one, and must
 * enter a diagnosis. A send during a network loss fails at the upload and creates no order, while
 * the send after the network is back creates the order with the photo URLs comma-joined in slot
 * order. It then sends one summary text and one photo message per URL. The receiver accepts
 * through a bed dialog that checks each field in order and sends the bed details, or refuses. Once
 * order/arrange is stubbed, the sponsor sees the hospital details and notifies the patient.
 */
package com.albevel.doctor.biz.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.albevel.doctor.biz.transfer.OrderChatTestSupport;
import com.albevel.stubs.server.Store;

import org.json.JSONObject;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;

public class ChatTransferTest extends OrderChatTestSupport {

    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    /** The colour channel (0 red, 1 green, 2 blue) that is strongest in the middle of the picture. */
    private static int strongest(String url) throws Exception {
        // The pixel comes back as 0xRRGGBB, and ties go to the later channel: for example, red
        // 200, green 200 and blue 0 gives 1.
        BufferedImage image = ImageIO.read(new URL(url));
        int rgb = image.getRGB(image.getWidth() / 2, image.getHeight() / 2);
        int red = rgb >> 16 & 255, green = rgb >> 8 & 255, blue = rgb & 255;
        return red > green && red > blue ? 0 : green > blue ? 1 : 2;
    }

    @Test
    public void sponsorSendsTheTransferWithItsPhotosInSlotOrder() throws Exception {
        loginAs(SPONSOR);
        openConsult(2);
        phone.tap("选择"); // 郑小宝, the newest patient
        waitUntil(() -> phone.find("李华") != null);
        phone.tap("tvAction"); // 李华, the first union doctor
        waitUntil(() -> phone.find("tvPatientInfo") != null);
        assertEquals("患者：郑小宝 男 8岁", text("tvPatientInfo"));
        phone.tap("tvAdd"); // the first slot: a camera shot, once the storage permission is allowed
        phone.tap("拍照");
        phone.answerPermissions(true);
        tapNth("tvAdd", 1); // the third slot: the red picture
        phone.tap("从相册选择");
        phone.tap("photo1.jpg");
        phone.tap("matisse_apply");
        phone.tap("tvAdd"); // the second slot: the blue picture
        phone.tap("从相册选择");
        phone.tap("photo3.jpg");
        phone.tap("matisse_apply");
        phone.tap("ivDelete"); // the camera shot is taken out again
        phone.tap("tvSend");
        assertEquals("请输入诊断信息", phone.lastToast());
        assertTrue(servers.store().orders.isEmpty());

        phone.type("etDiagnoseInfo", " 社区获得性肺炎 ");
        // The upload fails on a lost network; the send once it is back uploads each photo once.
        servers.reachable(false);
        phone.tap("tvSend");
        waitUntil(() -> "图片上传失败".equals(phone.lastToast()));
        // A failed upload leaves no order behind.
        assertTrue(servers.store().orders.isEmpty());
        servers.reachable(true);
        phone.tap("tvSend");
        // Three messages: the summary text, then one photo message per remaining slot.
        waitUntil(() -> messages().size() == 3);
        Store.Order order = servers.store().orders.get(0);
        assertEquals(2, order.type);
        assertEquals(2, order.receiverId);
        assertEquals("社区获得性肺炎", order.diagnosis);
        String[] urls = order.images.split(",");
        // Two URLs, because the camera shot was deleted from its slot.
        assertEquals(2, urls.length);
        assertEquals("slot 2: blue", 2, strongest(urls[0]));
        assertEquals("slot 3: red", 0, strongest(urls[1]));
        List<Store.Message> sent = messages();
        assertEquals("转诊申请\n患者：郑小宝，男，8岁\n诊断信息：社区获得性肺炎", sent.get(0).content);
        for (int i = 0; i < 3; i++) {
            assertEquals(order.sessionId, sent.get(i).session_id);
            // The summary is type 1 (text), and each photo message is type 2.
            assertEquals(i == 0 ? 1 : 2, sent.get(i).message_type);
        }
        // Each photo message carries the same realityUrl as the order, in the same order.
        assertEquals(urls[0], new JSONObject(sent.get(1).content).getString("realityUrl"));
        assertEquals(urls[1], new JSONObject(sent.get(2).content).getString("realityUrl"));
        waitUntil(() -> phone.find("aurora_iv_msgitem_photo") != null);
        assertNull(phone.find("etDiagnoseInfo"));
    }

    @Test
    public void sponsorSeesTheBedOnceArrangedAndNotifiesThePatient() throws Exception {
        Store.Order order = seedOrder(2, 10, 2);
        loginAs(SPONSOR);
        openOrderChat(2);
        assertNull(phone.find("查看住院信息"));
        assertNull(phone.find("etContent"));
        phone.back();
        // The stub arranges the order with hospital, department, bed, date and transferPeriod "3".
        stub("order/arrange", "orderId", String.valueOf(order.id), "isArranged", "1", "hospitalName", "江城市中医院",
                "deptName", "消化内科", "bedNumber", "12床", "transferDate", "2024-05-01", "transferPeriod", "3");
        phone.tap("进入聊天");
        waitUntil(() -> phone.find("查看住院信息") != null);
        assertNull(phone.find("etContent"));
        phone.tap("查看住院信息");
        waitUntil(() -> phone.find("tvHospital") != null);
        assertEquals("江城市中医院", text("tvHospital"));
        assertEquals("消化内科", text("tvDepartment"));
        assertEquals("12床", text("tvNumber"));
        // Period 3 is shown as "下午" after the date.
        assertEquals("2024-05-01 下午", text("tvTime"));
        phone.tap("通知患者");
        waitUntil(() -> !(phone.top() instanceof ChatActivity));
        // Notifying the patient sets transferStatus 4 and status 50 and closes the chat.
        assertEquals(4, order.transferStatus);
        assertEquals(50, order.status);
    }

    @Test
    public void receiverAcceptsWithTheBedDialogWhichWantsEachFieldInOrder() {
        Store.Order order = seedOrder(2, 10, 2);
        loginAs(RECEIVER);
        openOrderChat(2);
        waitUntil(() -> phone.find("接受转诊") != null);
        assertNull(phone.find("etContent"));
        phone.tap("接受转诊");
        // Each row holds the field id, the value to type, and the toast expected while that field
        // is the first empty one.
        String[][] fields = {{"etHospital", "江城市中医院", "请输入医院名称"}, {"etDepartment", "消化内科", "请输入科室名称"},
                {"etBedNum", " 12床 ", "请输入床位号"}};
        // Each confirm, with only the earlier fields filled, must complain about this field; the
        // field is filled only afterwards, which fixes the order of validation.
        for (String[] field : fields) {
            phone.tap("tvConfirm");
            assertEquals(field[2], phone.lastToast());
            phone.type(field[0], field[1]);
        }
        phone.tap("tvConfirm");
        assertEquals("请选择转入日期", phone.lastToast());
        phone.tap("tvTransInDate");
        phone.tap("pickerview_submit");
        phone.tap("tvConfirm");
        assertEquals("请选择转入时间", phone.lastToast());
        // Nothing reached the server while the dialog was still incomplete.
        assertEquals(0, order.transferStatus);
        phone.tap("tvTransInTime");
        phone.tap("下午");
        String date = text("tvTransInDate");
        phone.tap("tvConfirm");
        waitUntil(() -> messages().size() == 1);
        assertEquals(2, order.transferStatus);
        assertEquals("江城市中医院", order.toHospital);
        assertEquals("消化内科", order.toDept);
        // The padded bed number is stored trimmed.
        assertEquals("12床", order.bedNumber);
        assertEquals(date, order.transferDate);
        // Choosing "下午" gives transferPeriod 3.
        assertEquals(3, order.transferPeriod);
        // The bed message lists hospital, department, bed and date plus the period label. It goes
        // to doctor 1.
        String bed = "已同意转诊，住院信息如下：\n医院：江城市中医院\n科室：消化内科\n床位号：12床\n入院时间：" + date + " 下午";
        assertEquals(bed, messages().get(0).content);
        assertEquals(1, messages().get(0).to_user_id);
        waitUntil(() -> phone.find(bed) != null);
        assertNull(phone.find("接受转诊"));
    }

    @Test
    public void receiverRefusesTheTransfer() {
        Store.Order order = seedOrder(2, 10, 2);
        loginAs(RECEIVER);
        openOrderChat(2);
        waitUntil(() -> phone.find("拒绝转诊") != null);
        phone.tap("拒绝转诊");
        waitUntil(() -> messages().size() == 1);
        // Refusing sets transferStatus 1 and status 50 and sends the fixed refusal in the order's
        // session to doctor 1; the message list stays open.
        assertEquals(1, order.transferStatus);
        assertEquals(50, order.status);
        Store.Message refusal = messages().get(0);
        assertEquals("抱歉，暂时无法接收该患者转诊。", refusal.content);
        assertEquals(order.sessionId, refusal.session_id);
        assertEquals(1, refusal.to_user_id);
        waitUntil(() -> phone.find(refusal.content) != null);
        assertNull(phone.find("接受转诊"));
        assertNotNull(phone.find("messageList"));
    }
}
