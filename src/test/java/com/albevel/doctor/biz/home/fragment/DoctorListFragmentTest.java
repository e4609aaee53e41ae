/*
 * Checks the main screen's doctor lists. tab_id2 lists the doctors that doctor 1 follows and
 * tab_id3 lists all doctors, both loaded 15 per page. The tests seed doctors and change follows in
 * the stub server's store. They read results from the rows actually visible on screen, the action
 * button's background colour and the store's follow list. The helpers find rows by their name
 * text, apply a name search and swipe until the list stops changing.
 */
package com.albevel.doctor.biz.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.albevel.doctor.AppTestSupport;
import com.albevel.doctor.biz.im.ChatActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** D1 the doctors tab (union doctors) and D2 the all-doctors tab of the main screen. */
public class DoctorListFragmentTest extends AppTestSupport {

    /**
     * Action button fills: blue marks a doctor not followed, while grey marks a followed doctor or
     * the user's own row.
     */
    private static final int BLUE = 0xFF2F80ED;
    private static final int GREY = 0xFFB0B7C3;

    @Test
    public void doctorsTabPagesRefreshesFiltersAndOpensChat() {
        // 3 seed union doctors of doctor 1 and 16 more: two pages of 15.
        seedDoctors("孙医生", 16, 3, 312, true);
        loginAs("13800000001");
        phone.tap("tab_id2");
        waitUntil(() -> shownNames().contains("李华"));

        // 李华 is dropped elsewhere; pulling the list down reloads page 1.
        synchronized (servers.store()) {
            // Only the store changes here, so the app sees the unfollow only after the refresh.
            // Integer.valueOf makes remove drop doctor 2 itself instead of the element at index 2.
            servers.store().doctor(1).follows.remove(Integer.valueOf(2));
        }
        // A downward drag on the swipe layout triggers pull-to-refresh, which reloads page 1.
        phone.drag("swipe_layout", 0, 600);
        waitUntil(() -> !shownNames().contains("李华") && shownNames().contains("王芳"));

        // Scrolling to the end loads the second page, and the last doctor seeded ends the list.
        assertEquals("孙医生16", scrollToEnd());

        phone.tap("tvHospital");
        phone.tap("滨海中心医院");
        phone.tap("tvDepartment");
        phone.tap("泌尿外科");
        phone.type("etSearch", "孙医生07");
        phone.enter("etSearch");
        // The hospital, department and name filters together leave a single row.
        waitUntil(() -> shownNames().equals(List.of("孙医生07")));

        phone.tap("发起会话");
        waitUntil(() -> phone.top() instanceof ChatActivity);
        Intent chat = phone.top().getIntent();
        // The chat is addressed to uid 107, with the row's name passed as the counterpart name.
        assertEquals(107, chat.getIntExtra("key_to_uid", 0));
        assertEquals("孙医生07", chat.getStringExtra("key_to_name"));
    }

    @Test
    public void allDoctorsTabFollowsADoctorOnTheSecondPage() {
        // 6 seed doctors and 14 more, none followed: two pages of 15.
        seedDoctors("钱医生", 14, 2, 222, false);
        loginAs("13800000001");
        phone.tap("tab_id3");
        waitUntil(() -> shownNames().contains("张明"));
        assertEquals("钱医生14", scrollToEnd());
        // Not yet followed, so the button is blue.
        assertEquals(BLUE, actionColour("钱医生14"));

        tapAction("钱医生14");
        waitUntil(() -> "操作成功".equals(phone.lastToast()));
        // The store now lists doctor 114 among doctor 1's follows.
        assertTrue(follows(1).contains(114));
        // The list is reloaded from page 1, and the row shows it is followed.
        waitUntil(() -> shownNames().contains("张明"));
        assertEquals("钱医生14", scrollToEnd());
        assertEquals(GREY, actionColour("钱医生14"));
    }

    @Test
    public void addButtonSendsTheOppositeOfTheFollowStateAndOwnRowDoesNothing() {
        loginAs("13800000001");
        phone.tap("tab_id3");
        waitUntil(() -> shownNames().contains("张明"));

        search("李华");
        // Already followed, so the button is grey, and the tap must send an unfollow.
        assertEquals(GREY, actionColour("李华"));
        tapAction("李华");
        waitUntil(() -> "操作成功".equals(phone.lastToast()));
        assertFalse(follows(1).contains(2));
        waitUntil(() -> actionColour("李华") == BLUE);

        // One's own row is greyed and its button sends nothing.
        search("张明");
        assertEquals(GREY, actionColour("张明"));
        // Clears earlier toasts so that lastToast stays null unless the tap on one's own row
        // raises one.
        ShadowToast.reset();
        List<Integer> before = follows(1);
        tapAction("张明");
        // Gives any request a second to run before checking that neither a toast nor a follow
        // change happened.
        phone.run(1000);
        assertNull(phone.lastToast());
        assertEquals(before, follows(1));
    }

    @Test
    public void filtersCombineAndTheDepartmentWaitsForAHospital() {
        loginAs("13800000001");
        phone.tap("tab_id3");
        waitUntil(() -> shownNames().contains("张明"));

        // No hospital chosen yet: the department picker does not open.
        phone.tap("tvDepartment");
        // With no hospital picked, the department tap opens no dialog.
        assertNull(phone.topDialog());

        phone.tap("tvHospital");
        phone.tap("江城市中医院");
        waitUntil(() -> shownNames().equals(List.of("王芳", "赵强", "陈静")));
        // The parent picked on the left lists its departments on the right.
        phone.tap("tvDepartment");
        phone.tap("儿科");
        phone.tap("小儿内科");
        waitUntil(() -> shownNames().equals(List.of("陈静")));
        phone.type("etSearch", "王");
        phone.enter("etSearch");
        // No doctor in that department matches the name, so the empty view shows.
        waitUntil(() -> phone.find("暂无数据") != null);

        // "All" hospitals clears the department; the name still filters.
        phone.tap("tvHospital");
        // Choosing all hospitals resets the department label and drops both place filters, while
        // the name search still leaves one row.
        phone.tap("全部");
        assertEquals("选择科室", ((TextView) phone.find("tvDepartment")).getText().toString());
        waitUntil(() -> shownNames().equals(List.of("王芳")));
    }

    // ---- helpers

    private List<Integer> follows(int doctorId) {
        synchronized (servers.store()) {
            // Copies under the store's lock so callers compare a snapshot that later server
            // changes cannot alter.
            return new ArrayList<>(servers.store().doctor(doctorId).follows);
        }
    }

    private void search(String name) {
        phone.type("etSearch", name);
        phone.enter("etSearch");
        waitUntil(() -> shownNames().equals(List.of(name)));
    }

    /** Names of the rows a person sees in the list on screen, top first. */
    private List<String> shownNames() {
        List<String> names = new ArrayList<>();
        for (View row : shownRows()) {
            names.add(((TextView) row.findViewById(com.albevel.doctor.R.id.tvName)).getText().toString());
        }
        return names;
    }

    private List<View> shownRows() {
        List<View> rows = new ArrayList<>();
        RecyclerView list = (RecyclerView) phone.find("recycler_view");
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Keeps only children that have a name view and are at least partly on screen.
            // Off-screen rows and items without tvName are skipped.
            if (row.findViewById(com.albevel.doctor.R.id.tvName) != null && row.getGlobalVisibleRect(new Rect())) {
                rows.add(row);
            }
        }
        return rows;
    }

    private View row(String name) {
        for (View row : shownRows()) {
            // contentEquals compares against the CharSequence directly.
            if (name.contentEquals(((TextView) row.findViewById(com.albevel.doctor.R.id.tvName)).getText())) {
                return row;
            }
        }
        // Returns null when no visible row matches. tapAction asserts on that null, while
        // actionColour would throw a NullPointerException.
        return null;
    }

    private int actionColour(String name) {
        View action = row(name).findViewById(com.albevel.doctor.R.id.tvAction);
        // GradientDrawable.getColor returns a ColorStateList, so its default colour is the one
        // compared with BLUE and GREY.
        return ((GradientDrawable) action.getBackground()).getColor().getDefaultColor();
    }

    private void tapAction(String name) {
        View row = row(name);
        assertNotNull(name, row);
        row.findViewById(com.albevel.doctor.R.id.tvAction).performClick();
        phone.settle();
    }

    /** Swipes up until the list stops moving (load-more included); the last name shown. */
    private String scrollToEnd() {
        List<String> before = null;
        // Stops once a swipe leaves the visible names unchanged, or after 10 swipes. before starts
        // as null, so the first pass always runs.
        for (int i = 0; i < 10 && !shownNames().equals(before); i++) {
            before = shownNames();
            phone.drag("recycler_view", 0, -1500);
            phone.settle();
        }
        List<String> names = shownNames();
        // Throws if no row is visible.
        return names.get(names.size() - 1);
    }
}
