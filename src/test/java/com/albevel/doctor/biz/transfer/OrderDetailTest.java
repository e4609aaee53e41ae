/*
 * Checks the detail screen of two transfer orders seeded for doctor 2 and opened from doctor 1's
 * order list. One order is in the notified state, with a destination, bed and date, and each of
 * its labelled fields must read as the label followed by the value. The other is an order where no
 * bed could be arranged, and its destination block must be hidden.
 */
package com.albevel.doctor.biz.transfer;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.albevel.doctor.biz.consult.ConsultTestSupport;
import com.albevel.stubs.server.Store;

import org.junit.Test;

public class OrderDetailTest extends ConsultTestSupport {

    /** The view with this id name on the screen, scrolled to or not. */
    private View view(String name) {
        // Searches the whole top activity, so views outside the scrolled area are found too.
        return phone.top().findViewById(id(phone.top().getWindow().getDecorView(), name));
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void aTransferOrderShowsItsValuesAfterTheLabelsAndHidesTheDestinationWithoutBed() {
        // The fields are set on the stored order itself before the app loads it.
        Store.Order notified = seedOrder(2, 50, 3);
        notified.transferStatus = 4;
        notified.toHospital = "江城市中医院";
        notified.toDept = "消化内科";
        notified.bedNumber = "12床";
        notified.transferDate = "2024-05-01";
        notified.transferPeriod = 2;
        // Status 1 is the order that the assertions below show as having no bed arranged.
        seedOrder(2, 50, 4).transferStatus = 1;
        loginAs("13800000001");
        openConsult(2);
        phone.tap("我的订单");
        tapInRow("王芳");
        // The patient field first holds only its three-character label, so a longer text means the
        // detail has loaded.
        waitUntil(() -> text("tvPatient").length() > 3);
        // The order number is the create date without dashes followed by the id padded to six
        // digits; for example, id 42 gives the date's eight digits then 000042.
        String no = notified.createTime.substring(0, 10).replace("-", "") + String.format("%06d", notified.id);
        String[][] shown = {{"tvOrderType", "服务类型：转诊单"}, {"tvOrderNum", "服务单号：" + no},
                {"tvOrderState", "已通知患者"}, {"tvPatient", "姓名：周建国"}, {"tvAge", "年龄：65"},
                {"tvToHospital", "转入医院：江城市中医院"}, {"tvDoctor", "转入医生：王芳"}, {"tvBedNum", "床位号：12床"},
                {"tvTime", "转诊时间：2024-05-01 上午"}, {"tvFromDoctor", "转出医生：张明"}};
        for (String[] view : shown) {
            assertEquals(view[1], text(view[0]));
        }
        assertEquals(View.VISIBLE, view("llTo").getVisibility());
        phone.back();
        tapInRow("赵强");
        waitUntil(() -> text("tvPatient").length() > 3);
        assertEquals("对方未能安排床位", text("tvOrderState"));
        // With no bed arranged, the whole destination block is gone, but the line for the sending
        // doctor stays.
        assertEquals(View.GONE, view("llTo").getVisibility());
        assertEquals("转出医生：张明", text("tvFromDoctor"));
    }
}
