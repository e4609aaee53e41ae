/*
 * Exercises the main screen after login. It checks that the five bottom tabs each select their
 * page and that swiping the pager does not change page. It also checks that rotation keeps a
 * single child page in each loading-wrapped tab and that the hospital list is cached across
 * restarts. Logout or an expired token must return to login with the session cleared. assertPage
 * and tapTab decide which page is visible through onScreen, which reads PAGES either as a view id
 * or as the expected header title.
 */
package com.albevel.doctor.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.albevel.doctor.AppTestSupport;
import com.albevel.doctor.app.AppManager;
import com.albevel.doctor.database.DatabaseHelper;
import com.albevel.doctor.fragment.TabLoadingFragment;
import com.albevel.doctor.model.consult.Hospital;
import com.albevel.doctor.prefs.UserPrefs;
import com.albevel.doctor.util.DataCache;

import org.junit.Test;

import java.util.List;

public class MainTest extends AppTestSupport {

    /** What each tab's page shows: an id on it, or its header's title. */
    private static final String[] PAGES = {"llSpecialistConsult", "我的患者", "医生列表", "全部医生", "tvLogout"};

    @Test
    public void tabsShowTheirPagesAndSwipingDoesNotPage() {
        loginAs("13800000001");
        assertPage(0);
        // Tabs are visited out of order, so each selection is checked apart from its neighbours.
        for (int tab : new int[] {2, 1, 3, 0, 4}) {
            phone.tap("tab_id" + tab);
            assertPage(tab);
        }
        // A horizontal drag on the pager after tab 4 must leave tab 4 selected and shown.
        phone.drag("viewpager", 250, 0);
        assertPage(4);
    }

    @Test
    public void turningThePhoneKeepsOnePageInEachTab() {
        loginAs("13800000001");
        phone.rotate();
        // Counts the TabLoadingFragments among the activity's top-level fragments. Three are
        // expected, each holding exactly one child after rotation, so recreating the activity does
        // not stack a second page.
        int wrapped = 0;
        for (Fragment tab : ((MainActivity) phone.top()).getSupportFragmentManager().getFragments()) {
            if (tab instanceof TabLoadingFragment) {
                wrapped++;
                assertEquals(1, tab.getChildFragmentManager().getFragments().size());
            }
        }
        assertEquals(3, wrapped);
        phone.rotate();
        phone.tap("tab_id4");
        assertPage(4);
    }

    @Test
    public void theHospitalListIsFetchedOnceIntoTheCache() {
        loginAs("13800000001");
        waitUntil(() -> DataCache.getInstance().getHospitalList() != null);
        List<Hospital> hospitals = DataCache.getInstance().getHospitalList();
        assertEquals(3, hospitals.size());
        String first = hospitals.get(0).getHospitalName();
        assertEquals(servers.store().hospitals.get(0).name, first);
        // The first hospital is renamed in the stub. A refetch on restart would bring in the new
        // name, so an unchanged name afterwards shows the cached list was used.
        synchronized (servers.store()) {
            servers.store().hospitals.get(0).name = "改名医院";
        }
        phone.close();
        launch();
        assertTrue(phone.top() instanceof MainActivity);
        phone.settle();
        assertEquals(first, DataCache.getInstance().getHospitalList().get(0).getHospitalName());
    }

    @Test
    public void logOutFromMineAfterConfirming() {
        loginAs("13800000001");
        DatabaseHelper database = DatabaseHelper.getInstance();
        tapTab(4);
        phone.tap("tvLogout");
        assertNotNull(phone.find("确定退出登录吗？"));
        phone.tap("取消");
        assertNull(phone.topDialog());
        assertTrue(phone.top() instanceof MainActivity);
        phone.tap("tvLogout");
        phone.tap("确定");
        waitUntil(() -> phone.top() instanceof LoginActivity);
        assertSessionCleared();
        // Logout leaves a different DatabaseHelper instance in place of the one seen before.
        assertNotSame(database, DatabaseHelper.getInstance());
        // The login screen starts with the last phone used.
        assertEquals("13800000001", ((TextView) phone.find("etPhone")).getText().toString());
        phone.back();
        assertNull(phone.top());
    }

    @Test
    public void anExpiredTokenLogsOut() {
        loginAs("13800000004");
        synchronized (servers.store()) {
            // Clearing every stub token makes the next authenticated request fail; the search on
            // tab 3 then sends one.
            servers.store().tokens.clear();
        }
        tapTab(3);
        phone.enter("etSearch");
        waitUntil(() -> phone.top() instanceof LoginActivity);
        assertEquals("登录已过期，请重新登录", phone.lastToast());
        assertSessionCleared();
        phone.back();
        assertNull(phone.top());
    }

    private static void assertSessionCleared() {
        UserPrefs prefs = new UserPrefs(AppManager.getInstance());
        assertEquals("", prefs.getToken());
        assertEquals(0, prefs.getUid());
        assertEquals("", AppManager.getInstance().getToken());
    }

    /** Only the tab is selected and its page is the one on screen. */
    private void assertPage(int tab) {
        // Exactly the given tab's button must be selected. The wait after it covers the page
        // scrolling into view.
        for (int i = 0; i < 5; i++) {
            assertEquals("tab " + i, i == tab, phone.find("tab_id" + i).isSelected());
        }
        waitUntil(() -> onScreen(tab));
    }

    private boolean onScreen(int tab) {
        // Tabs 0 and 4 count as shown once their id is found. The others need the shared header to
        // show their PAGES entry; for example, tab 2 needs "医生列表".
        View page = tab == 0 || tab == 4 ? phone.find(PAGES[tab]) : phone.find("common_header_title");
        return page != null && (tab == 0 || tab == 4 || PAGES[tab].contentEquals(((TextView) page).getText()));
    }

    /** Taps the tab and waits while its page scrolls in. */
    private void tapTab(int tab) {
        phone.tap("tab_id" + tab);
        waitUntil(() -> onScreen(tab));
    }
}
