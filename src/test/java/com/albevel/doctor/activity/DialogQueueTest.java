/*
 * Verifies the activity's dialog queue. Enqueued dialog fragments appear one at a time, the next
 * only after the current one is dismissed, and only while the activity is resumed. A shared
 * pressed list records, in order, which button callbacks fired, so each test checks both which
 * dialog answered and in what sequence. The tests also check that BasicDialog shows, colours or
 * hides its title, content and cancel button from its arguments alone. One test checks that
 * calling show twice before the add transaction runs still adds the dialog only once.
 */
package com.albevel.doctor.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.albevel.doctor.AppTestSupport;
import com.albevel.doctor.R;
import com.albevel.doctor.fragment.SingleChoiceFragment;
import com.albevel.doctor.fragment.globalDialog.BasicDialog;
import com.albevel.doctor.fragment.globalDialog.listener.DialogActionListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class DialogQueueTest extends AppTestSupport {

    /**
     * Filled by the listeners that basicDialog installs and by the single-button callback, with
     * entries such as "title confirm" or "title cancel".
     */
    private final List<String> pressed = new ArrayList<>();

    /**
     * The dialog is configured only through argument keys. The title doubles as the label in
     * pressed, so callbacks from different dialogs can be told apart. With positiveOnly true the
     * third test expects no cancel button.
     */
    private BasicDialog basicDialog(final String title, String content, boolean positiveOnly) {
        Bundle args = new Bundle();
        args.putString("key_dialog_title", title);
        args.putString("key_dialog_content", content);
        args.putBoolean("key_dialog_positive_only", positiveOnly);
        BasicDialog dialog = new BasicDialog();
        dialog.setArguments(args);
        dialog.setDialogActionListener(new DialogActionListener() {
            @Override
            public void onCancel() {
                pressed.add(title + " cancel");
            }

            @Override
            public void onConfirm() {
                pressed.add(title + " confirm");
            }
        });
        return dialog;
    }

    @Test
    public void queuedDialogsShowOneAtATimeAndReportTheirButtons() {
        BaseFragmentActivity activity = (BaseFragmentActivity) launch().top();
        SingleChoiceFragment single = new SingleChoiceFragment();
        single.setText("资料已提交", null);
        single.setOnClickSingleBtnListener(() -> pressed.add("single confirm"));
        activity.enqueueDialogFragment(basicDialog("删除患者", "删除后不可恢复", false));
        activity.enqueueDialogFragment(single);
        // Both dialogs are enqueued before settling, and the assertions that follow show that only
        // the first is on screen while the second waits.
        phone.settle();

        String screen = phone.describe();
        assertTrue(screen, screen.contains("\"删除患者\"") && screen.contains("\"删除后不可恢复\"")
                && screen.contains("#tvCancel \"取消\""));
        assertFalse(screen, screen.contains("资料已提交"));
        // Confirming the first dialog records its callback and lets the queue bring up the
        // single-choice dialog in its place.
        phone.tap("tvConfirm");
        assertEquals(asList("删除患者 confirm"), pressed);

        screen = phone.describe();
        assertTrue(screen, screen.contains("#common_confirm_id \"确定\"") && screen.contains("\"资料已提交\""));
        assertFalse(screen, screen.contains("删除患者"));
        phone.tap("common_confirm_id");
        assertEquals(asList("删除患者 confirm", "single confirm"), pressed);
        // Once the last queued dialog closes, no dialog remains on top.
        assertNull(phone.topDialog());
    }

    @Test
    public void aDialogShownTwiceBeforeItsAddRunsIsAddedOnce() {
        BaseFragmentActivity activity = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        BasicDialog dialog = basicDialog("通知", "", true);
        // Both show calls come before the main looper runs, so the first add transaction is still
        // pending when the second call is made. Afterwards the manager must hold exactly this one
        // fragment.
        dialog.show(activity.getSupportFragmentManager(), "first");
        dialog.show(activity.getSupportFragmentManager(), "second");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isAdded());
        assertEquals(asList(dialog), activity.getSupportFragmentManager().getFragments());
    }

    @Test
    public void theQueueOnlyShowsWhileResumedAndDialogsHideWhatTheyLack() {
        ActivityController<BaseFragmentActivity> controller =
                Robolectric.buildActivity(BaseFragmentActivity.class).setup().pause();
        BasicDialog first = basicDialog("通知", "", true);
        first.getArguments().putInt("key_dialog_title_color", Color.RED);
        controller.get().enqueueDialogFragment(first);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling alone does not show the dialog; the queue holds it until the activity resumes.
        assertFalse(first.isAdded());

        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isAdded());
        View view = first.getView();
        assertEquals(Color.RED, ((TextView) view.findViewById(R.id.tvTitle)).getCurrentTextColor());
        // An empty content string hides the content view, and positiveOnly hides the cancel
        // button, leaving only the confirm text.
        assertEquals(View.GONE, view.findViewById(R.id.tvContent).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.tvCancel).getVisibility());
        assertEquals("确定", ((TextView) view.findViewById(R.id.tvConfirm)).getText().toString());

        BasicDialog second = basicDialog("提醒", "请补全资料", false);
        controller.get().enqueueDialogFragment(second);
        // The activity is paused before the first dialog is confirmed. Dismissing it must then not
        // bring up the second dialog until the activity resumes again.
        controller.pause();
        view.findViewById(R.id.tvConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isAdded());
        assertFalse(second.isAdded());

        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isAdded());
        second.getView().findViewById(R.id.tvCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first dialog's confirm and the second's cancel are both recorded, in the order they
        // were pressed.
        assertEquals(asList("通知 confirm", "提醒 cancel"), pressed);
        assertFalse(second.isAdded());
    }
}
