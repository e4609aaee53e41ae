package com.albevel.doctor.biz.consult;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albevel.doctor.AppTestSupport;
import com.albevel.stubs.server.Store;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/** Steps and seed data of the consult screens' tests; doctor 1 (张明) logs in. */
public abstract class ConsultTestSupport extends AppTestSupport {

    /** The home page's entries by business type. */
    protected static final String[] ENTRIES = {"", "llSpecialistConsult", "llTransfer", "llDiagnose"};

    /** From the home page: the entry of the type, then confirm on its steps. */
    protected void openConsult(int type) {
        phone.tap(ENTRIES[type]);
        phone.tap("tvConfirm");
        waitUntil(() -> phone.top() instanceof ConsultBizActivity && rows() > 0);
    }

    protected Store.Patient seedPatient(String name, String mobile) {
        Store.Patient patient = new Store.Patient();
        patient.doctorId = 1;
        patient.name = name;
        patient.sex = 1;
        patient.age = 30;
        patient.mobile = mobile;
        patient.createTime = Store.now();
        synchronized (servers.store()) {
            patient.id = servers.store().nextId();
            servers.store().patients.add(patient);
        }
        return patient;
    }

    /** An order doctor 1 sent for its first patient (周建国). */
    protected Store.Order seedOrder(int type, int status, int receiverId) {
        Store.Order order = new Store.Order();
        order.type = type;
        order.status = status;
        order.sponsorId = 1;
        order.receiverId = receiverId;
        order.createTime = Store.now();
        synchronized (servers.store()) {
            order.id = servers.store().nextId();
            order.sessionId = "session-" + order.id;
            order.patientId = servers.store().patients.get(0).id;
            servers.store().orders.add(order);
        }
        return order;
    }

    /**
     * The list's next page fails on a lost network, with the network-error toast; once the
     * network is back, showing the end of the list again loads that page, to the given rows.
     */
    protected void nextPageFailsThenLoads(int rowsAfter) {
        int rowsBefore = rows();
        servers.reachable(false);
        phone.drag("recycler_view", 0, -3000);
        waitUntil(() -> "网络错误，请检查网络连接".equals(phone.lastToast()));
        assertEquals(rowsBefore, rows());
        servers.reachable(true);
        phone.drag("recycler_view", 0, 400);
        phone.drag("recycler_view", 0, -3000);
        waitUntil(() -> rows() == rowsAfter);
    }

    protected static int id(View view, String name) {
        return view.getResources().getIdentifier(name, "id", "com.albevel.doctor");
    }

    /** The rows of the list on screen. */
    protected int rows() {
        View list = phone.find("recycler_view");
        return list == null ? 0 : ((BaseQuickAdapter<?, ?>) ((RecyclerView) list).getAdapter()).getData().size();
    }

    protected List<String> texts(String id) {
        return texts("recycler_view", id);
    }

    /** The texts of the views with this id name in the shown rows of that list, top first. */
    protected List<String> texts(String listId, String id) {
        List<String> texts = new ArrayList<>();
        ViewGroup list = (ViewGroup) phone.find(listId);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id(list, id));
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** The button (tvAction) of the shown row that holds this text. */
    protected View rowAction(String rowText) {
        ViewGroup list = (ViewGroup) phone.find("recycler_view");
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, rowText, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i).findViewById(id(list, "tvAction"));
            }
        }
        throw new AssertionError("no row with " + rowText + "\n" + phone.describe());
    }

    /** Taps the button of the shown row that holds this text; a hidden or disabled one does nothing. */
    protected void tapInRow(String rowText) {
        View action = rowAction(rowText);
        if (action.isShown() && action.isEnabled()) {
            action.performClick();
        }
        phone.settle();
    }

    protected String buttonText(String rowText) {
        return String.join("", collectTexts(rowAction(rowText), new ArrayList<>()));
    }

    /** The texts the top dialog shows, in order. */
    protected List<String> dialogTexts() {
        return collectTexts(phone.topDialog().getWindow().getDecorView(), new ArrayList<>());
    }

    private static List<String> collectTexts(View view, List<String> texts) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }
}
