/*
 * Covers the add-patient dialog, opened from the consult screen or from the patients tab. It
 * checks the order in which fields are validated and the server's refusal of a phone already used
 * by a patient. On success, the new patient must appear first in both patient lists. The stub
 * store is read to confirm exactly what was sent.
 */
package com.albevel.doctor.biz.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.albevel.stubs.server.Store;

import org.junit.Test;

public class AddPatientTest extends ConsultTestSupport {

    @Test
    public void addPatientShowsTheRefusalThenCreatesAndRefreshesBothLists() {
        loginAs("13800000001");
        openConsult(1);
        phone.tap("common_header_right_text");
        phone.type("etName", "李四");
        phone.type("etAge", "50");
        phone.tap("etGender");
        phone.tap("男");
        assertEquals("男", ((TextView) phone.find("etGender")).getText().toString());
        phone.type("etPhone", "13900000001");
        phone.tap("tvConfirm");
        // The error is shown inside the dialog, and the dialog stays open so the phone can be
        // corrected.
        waitUntil(() -> "该手机号的患者已存在".equals(((TextView) phone.find("tvError")).getText().toString()));
        assertNotNull(phone.topDialog());

        phone.type("etPhone", "13911112222");
        phone.tap("tvConfirm");
        waitUntil(() -> phone.topDialog() == null);
        assertEquals("操作成功", phone.lastToast());
        Store.Patient added = servers.store().patients.get(servers.store().patients.size() - 1);
        // The chosen gender reaches the server as sex 1, along with the typed name, age and phone.
        assertEquals("李四 1 50 13911112222", added.name + " " + added.sex + " " + added.age + " " + added.mobile);
        waitUntil(() -> "李四".equals(texts("tvName").get(0)));

        // Two backs return to the main screen, where the patients tab must also list the new
        // patient first.
        phone.back();
        phone.back();
        phone.tap("tab_id1");
        assertEquals("李四", texts("tvName").get(0));
    }

    @Test
    public void theFirstBadFieldOfPhoneNameAgeGenderIsToastedAndNothingIsSent() {
        loginAs("13800000001");
        phone.tap("tab_id1");
        phone.tap("common_header_right_text");
        // Each step types one more field, none in the first, and expects the toast for the next
        // field still missing. The order checked is phone, name, age, gender.
        String[][] steps = {{"", "", "请输入正确的手机号"}, {"etPhone", "1391111222", "请输入正确的手机号"},
                {"etPhone", "13911112222", "请输入患者姓名"}, {"etName", "李四", "请输入患者年龄"},
                {"etAge", "50", "请选择性别"}};
        for (String[] step : steps) {
            if (!step[0].isEmpty()) {
                phone.type(step[0], step[1]);
            }
            // The first two steps expect the same toast. Resetting makes sure each assertion sees
            // the toast from this tap and not a leftover one.
            org.robolectric.shadows.ShadowToast.reset();
            phone.tap("tvConfirm");
            assertEquals(step[1], step[2], phone.lastToast());
        }
        assertNotNull(phone.topDialog());
        // The stub still holds six patients, so no failed attempt reached the server.
        assertEquals(6, servers.store().patients.size());
        // Tapping outside the dialog closes it.
        phone.tap("rlOutside");
        assertNull(phone.topDialog());
    }
}
