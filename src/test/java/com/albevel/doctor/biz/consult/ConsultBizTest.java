/*
 * Drives the type-1 consult screen through its two tabs and header button. The find-patient tab
 * starts selected, with a search box and three patient rows. The my-orders tab drops the search
 * box and lists only the type-1 order. The header's right text opens a dialog, and back closes the
 * dialog without finishing the screen.
 */
package com.albevel.doctor.biz.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

public class ConsultBizTest extends ConsultTestSupport {

    @Test
    public void findPatientAndMyOrdersTabsAndAddPatientFromTheHeader() {
        seedOrder(3, 10, 5);
        seedOrder(1, 20, 2);
        loginAs("13800000001");
        openConsult(1);
        assertTrue(phone.describe().contains("\"查找患者\" [selected]"));
        assertEquals(Arrays.asList("郑小宝", "吴丽", "周建国"), texts("tvName"));
        assertNotNull(phone.find("etSearch"));

        phone.tap("我的订单");
        assertTrue(phone.describe().contains("\"我的订单\" [selected]"));
        assertNull(phone.find("etSearch"));
        // The type-3 order seeded first belongs to another business type, so only receiver 2's
        // type-1 order is listed.
        assertEquals(Arrays.asList("医生：李华"), texts("tvName"));

        phone.tap("common_header_right_text");
        assertNotNull(phone.topDialog());
        assertNotNull(phone.find("etName"));
        phone.back();
        assertNull(phone.topDialog());
        assertFalse(phone.top().isFinishing());
    }
}
