/*
 * Tests the doctor-choosing screen reached by tapping a patient on a consult screen. It covers
 * filtering doctors by hospital, department and search text, and paging with a failed page asked
 * for again. It also checks that the hospital and department pickers read a cache, and what
 * choosing a doctor does for each consult type. For type 1 the choice sends an invitation that the
 * stub store records as an order; for types 2 and 3 it opens a chat with the doctor and patient.
 */
package com.albevel.doctor.biz.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.albevel.doctor.biz.MainActivity;
import com.albevel.doctor.biz.im.ChatActivity;
import com.albevel.doctor.model.consult.Patient;
import com.albevel.doctor.util.DataCache;
import com.albevel.stubs.server.Store;

import org.junit.Test;

import java.util.Arrays;

public class ChooseDoctorTest extends ConsultTestSupport {

    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    private void chooseDoctorFor(String patient) {
        tapInRow(patient);
        // The list loads asynchronously, so tests wait for at least one row before reading it.
        waitUntil(() -> phone.top() instanceof ChooseDoctorActivity && rows() > 0);
    }

    @Test
    public void inviteAUnionDoctorOfAHospitalAndDepartment() {
        loginAs("13800000001");
        openConsult(1);
        chooseDoctorFor("吴丽");
        // Unfiltered, three doctors are listed; choosing a hospital leaves two, and a department
        // leaves one.
        assertEquals(Arrays.asList("李华", "王芳", "赵强"), texts("tvName"));
        phone.tap("tvHospital");
        phone.tap("江城市中医院");
        waitUntil(() -> rows() == 2);
        phone.tap("tvDepartment");
        phone.tap("神经内科");
        waitUntil(() -> rows() == 1);
        assertEquals("神经内科", text("tvDepartment"));

        tapInRow("赵强");
        assertTrue(phone.find("确定为患者吴丽（13900000002）邀请该专家会诊吗？") != null);
        phone.tap("确定");
        waitUntil(() -> phone.find("已为患者吴丽（13900000002）发出会诊邀请，请等待专家接受。") != null);
        Store.Order order = servers.store().orders.get(0);
        // Reading the first stub order confirms that one invitation reached the server with the
        // type, sponsor, receiver, status and patient expected.
        assertEquals("1 1 4 10 吴丽", order.type + " " + order.sponsorId + " " + order.receiverId + " " + order.status
                + " " + servers.store().patient(order.patientId).name);
        phone.tap("确定");
        assertTrue(phone.top() instanceof ConsultBizActivity);
        // Closing the notice returns to the consult screen with the orders tab selected, where the
        // new order lists the chosen doctor.
        assertTrue(phone.describe().contains("\"我的订单\" [selected]"));
        waitUntil(() -> texts("tvName").equals(Arrays.asList("医生：赵强")));
    }

    @Test
    public void aFailedNextPageOfDoctorsIsAskedForAgain() {
        // Seeded before login so the doctor list spans more than one page. The first page shows 15
        // rows, and the next page, asked for again after failing, brings the total to 19.
        seedDoctors("孙医生", 16, 3, 312, true);
        loginAs("13800000001");
        openConsult(1);
        chooseDoctorFor("吴丽");
        assertEquals(15, rows());
        nextPageFailsThenLoads(19);
    }

    @Test
    public void filtersAndThePickersReadTheCacheBeforeFetching() {
        Store store = servers.store();
        loginAs("13800000001");
        openConsult(1);
        chooseDoctorFor("周建国");

        // The hospitals were cached when the main screen opened; without the cache they are fetched once.
        synchronized (store) {
            // Renamed in the stub, so a fetch would show the new name; the picker still lists the
            // old one, which proves it read the cache.
            store.hospital(1).name = "江城一院";
        }
        phone.tap("tvHospital");
        assertEquals(Arrays.asList("全部", "江城市第一人民医院", "江城市中医院", "滨海中心医院"), dialogTexts());
        phone.back();
        // Deleting the cache file forces a fetch, which brings the new name into DataCache as
        // well.
        phone.top().deleteFile("key_hospital_list");
        phone.tap("tvHospital");
        waitUntil(() -> phone.find("江城一院") != null);
        assertEquals("江城一院", DataCache.getInstance().getHospitalList().get(0).getHospitalName());
        phone.tap("江城一院");
        waitUntil(() -> rows() == 1);

        // Departments are cached per hospital.
        phone.tap("tvDepartment");
        waitUntil(() -> phone.find("心血管内科") != null);
        synchronized (store) {
            // A child department is renamed after the first fetch. The picker later shows the old
            // names, so departments come from the per-hospital cache.
            store.hospital(1).departments.get(1).children.get(1).name = "关节外科";
        }
        phone.back();
        phone.tap("tvDepartment");
        assertEquals(Arrays.asList("内科", "外科", "心血管内科", "呼吸内科"), dialogTexts());
        phone.tap("外科");
        // Tapping a parent department lists its children in place of the top level.
        assertEquals(Arrays.asList("内科", "外科", "普外科", "骨科"), dialogTexts());
        phone.back();
        phone.tap("tvHospital");
        phone.tap("滨海中心医院");
        // Changing hospital resets the department choice to its placeholder.
        assertEquals("选择科室", text("tvDepartment"));
        phone.tap("tvDepartment");
        waitUntil(() -> phone.find("妇产科") != null);
        phone.tap("妇产科");
        phone.tap("产科");
        waitUntil(() -> rows() == 0);

        phone.tap("tvHospital");
        phone.tap("全部");
        waitUntil(() -> rows() == 3);
        phone.tap("tvDepartment");
        // With all hospitals chosen, tapping the department field opens no picker.
        assertNull(phone.topDialog());
        phone.type("etSearch", "王");
        phone.enter("etSearch");
        // Search text narrows the list further by name.
        waitUntil(() -> rows() == 1);
        assertEquals(Arrays.asList("王芳"), texts("tvName"));
    }

    @Test
    public void transferAndDiagnosisOpenTheChatWithTheDoctorAndPatient() {
        loginAs("13800000001");
        for (int type = 2; type <= 3; type++) {
            openConsult(type);
            chooseDoctorFor("郑小宝");
            Activity choose = phone.top();
            tapInRow("王芳");
            // Choosing a doctor finishes the choose screen and opens a chat. The chat's intent
            // carries the doctor's uid 3 and the selected patient.
            assertTrue(choose.isFinishing());
            assertTrue(phone.top() instanceof ChatActivity);
            assertEquals("王芳", text("common_header_title"));
            assertEquals(3, phone.top().getIntent().getIntExtra("key_to_uid", 0));
            assertEquals("郑小宝", ((Patient) phone.top().getIntent().getSerializableExtra("key_patient")).getRealName());
            // Backing out to the main screen lets the next type start from there.
            while (!(phone.top() instanceof MainActivity)) {
                phone.back();
            }
        }
    }
}
