/*
 * Logs in and checks the home page's banner and its three business entries. The banner's ViewPager
 * must hold three pages with images and must advance one page, wrapping modulo 3, about every 2500
 * ms. Each entry opens BizProgressActivity, titled with its business name and the matching
 * progress text.
 */
package com.albevel.doctor.biz.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevel.doctor.AppTestSupport;
import com.albevel.doctor.biz.consult.BizProgressActivity;

import org.junit.Test;

public class HomeTest extends AppTestSupport {

    @Test
    public void bannerTurnsEvery2500msAndEntriesOpenTheirBusinessSteps() {
        loginAs("13800000001");
        ViewPager pager = (ViewPager) ((ViewGroup) phone.find("banner")).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        for (int i = 0; i < pager.getChildCount(); i++) {
            assertNotNull(((ImageView) pager.getChildAt(i)).getDrawable());
        }
        long[] turns = new long[3];
        for (int i = 0; i < turns.length; i++) {
            int shown = pager.getCurrentItem();
            long start = SystemClock.uptimeMillis();
            // Steps the looper 50 ms at a time until the page changes. It gives up after 3000 ms,
            // so a stalled banner fails on the next assert instead of looping forever.
            while (pager.getCurrentItem() == shown && SystemClock.uptimeMillis() - start < 3000) {
                phone.run(50);
            }
            // For example, from page 2 the next page is (2 + 1) % 3 = 0.
            assertEquals((shown + 1) % 3, pager.getCurrentItem());
            turns[i] = SystemClock.uptimeMillis();
        }
        for (int i = 1; i < turns.length; i++) {
            // Gaps between successive turns must be 2500 ms within 60 ms, which leaves room for
            // the 50 ms polling step.
            assertEquals(2500, turns[i] - turns[i - 1], 60);
        }

        String[][] entries = {{"llSpecialistConsult", "远程专家会诊"}, {"llTransfer", "双向转诊"}, {"llDiagnose", "特需诊断"}};
        for (String[] entry : entries) {
            phone.tap(entry[0]);
            assertTrue(phone.top() instanceof BizProgressActivity);
            assertEquals(entry[1], ((TextView) phone.find("common_header_title")).getText().toString());
            assertEquals(entry[1] + "业务流程", ((TextView) phone.find("tvProgress")).getText().toString());
            phone.back();
        }
    }
}
