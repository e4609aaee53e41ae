/*
 * Checks the find-patient tab of the consult screen. A patient who already has an order of that
 * type has a disabled choose button, a name search narrows the rows, and choosing opens
 * ChooseDoctorActivity with the patient and business type in its intent. The paging tests seed
 * twenty extra patients. They cover pages of 15, a failed next page that loads on retry, an empty
 * page that ends paging until a refresh, and refresh or search replacing the rows.
 */
package com.albevel.doctor.biz.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.albevel.doctor.model.consult.Patient;
import com.albevel.stubs.server.Store;

import org.junit.Test;

import java.util.Arrays;

public class PatientsTest extends ConsultTestSupport {

    @Test
    public void searchByNameThenChooseOpensChooseDoctorForThatPatient() {
        seedOrder(2, 10, 3);
        loginAs("13800000001");
        openConsult(2);
        // seedOrder always uses the store's first patient, so that row's button is disabled for
        // type 2 while another patient's stays enabled.
        assertFalse(rowAction("周建国").isEnabled());
        assertTrue(rowAction("吴丽").isEnabled());
        phone.type("etSearch", "吴");
        phone.enter("etSearch");
        waitUntil(() -> rows() == 1);
        assertEquals(Arrays.asList("吴丽"), texts("tvName"));
        tapInRow("吴丽");
        assertTrue(phone.top() instanceof ChooseDoctorActivity);
        Patient patient = (Patient) phone.top().getIntent().getSerializableExtra("key_patient");
        assertEquals("吴丽 13900000002", patient.getRealName() + " " + patient.getMobile());
        assertEquals(2, phone.top().getIntent().getIntExtra("key_biz_type", 0));
    }

    @Test
    public void aFailedNextPageOfTheFindPatientTabIsAskedForAgain() {
        // Twenty seeded patients plus the three already stored make 23, loaded as 15 and then 8.
        for (int i = 1; i <= 20; i++) {
            // %02d pads the index, so patient 5's mobile ends in "05" and every mobile keeps 11
            // digits.
            seedPatient("病人" + i, String.format("137000000%02d", i));
        }
        loginAs("13800000001");
        openConsult(2);
        waitUntil(() -> rows() == 15);
        nextPageFailsThenLoads(23);
    }

    @Test
    public void pagesOf15AppendUntilAnEmptyPageAndRefreshOrSearchReplace() {
        for (int i = 1; i <= 20; i++) {
            seedPatient("病人" + i, String.format("137000000%02d", i));
        }
        loginAs("13800000001");
        phone.tap("tab_id1");
        waitUntil(() -> rows() == 15);
        // The newest patient comes first, so the last one seeded tops page 1.
        assertEquals("病人20", texts("tvName").get(0));
        phone.drag("recycler_view", 0, -3000);
        waitUntil(() -> rows() == 23);
        phone.drag("recycler_view", 0, -3000);
        // The third page comes back empty, and running the looper lets that reply arrive and stop
        // paging.
        phone.run(500);
        // Older patients arrive after the empty third page ended paging: they stay unasked for.
        Store store = servers.store();
        synchronized (store) {
            // Each new patient is moved to the front of the store's list. That places all of them
            // after everyone already listed, where only a further page request could reach them.
            for (int i = 1; i <= 30; i++) {
                Store.Patient patient = seedPatient("旧患者" + i, String.format("136000000%02d", i));
                store.patients.remove(patient);
                store.patients.add(0, patient);
            }
        }
        phone.drag("recycler_view", 0, 800);
        phone.drag("recycler_view", 0, -3000);
        phone.run(1000);
        // Still 23 rows, with the oldest seed patient last, so no page was asked for after the
        // empty one.
        assertEquals(23, rows());
        assertEquals("周建国", texts("tvName").get(texts("tvName").size() - 1));

        // Back to the top and pulled further: a refresh.
        phone.drag("recycler_view", 0, 6000);
        waitUntil(() -> rows() == 15);
        phone.drag("recycler_view", 0, -3000);
        // 53 patients now exist, so the second page adds 15 more for 30.
        waitUntil(() -> rows() == 30);

        phone.type("etSearch", "病人1");
        phone.enter("etSearch");
        // "病人1" matches patient 1 and patients 10 to 19, giving 11 rows that replace the earlier
        // 30.
        waitUntil(() -> rows() == 11);
        for (String name : texts("tvName")) {
            assertTrue(name, name.startsWith("病人1"));
        }
    }
}
