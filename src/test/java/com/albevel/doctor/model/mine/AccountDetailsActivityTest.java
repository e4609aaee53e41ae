/*
 * Seeds twenty income entries of 1 to 20 for doctor 1 and opens the account details list from the
 * account screen. It checks that the first page holds the 15 newest entries with the running
 * balance. It then pages on until the opening balance row appears.
 */
package com.albevel.doctor.model.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.albevel.doctor.biz.mine.MineTestSupport;
import com.albevel.stubs.server.Store;

import org.junit.Test;

import java.math.BigDecimal;

public class AccountDetailsActivityTest extends MineTestSupport {

    @Test
    public void accountDetailsAreListedPageByPage() {
        Store store = servers.store();
        synchronized (store) {
            for (int i = 1; i <= 20; i++) {
                // The amounts 1 to 20 sum to 210, so on top of the 1000.00 start the balance after
                // the last entry is 1210.00.
                store.addEntry(store.doctor(1), "会诊收入" + i, new BigDecimal(i));
            }
        }
        openMine("13800000001");
        phone.tap("tvMyAccount");
        phone.tap("明细");
        assertTrue(phone.top() instanceof AccountDetailsActivity);
        RecyclerView list = (RecyclerView) phone.find("recycler_view");
        assertEquals(15, list.getAdapter().getItemCount());
        assertNotNull(phone.find("会诊收入20"));
        assertNotNull(phone.find("+20.00"));
        assertNotNull(phone.find("1210.00"));

        phone.drag("recycler_view", 0, -3000);
        // Twenty entries plus the opening balance row make 21.
        waitUntil(() -> list.getAdapter().getItemCount() == 21);
        phone.drag("recycler_view", 0, -3000);
        assertNotNull(phone.find("期初余额"));
        assertNotNull(phone.find("+1000.00"));
    }
}
