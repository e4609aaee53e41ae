/*
 * Checks that a permission result reaches the fragment that asked for it, for a plain fragment and
 * a dialog fragment alike. On a grant, the fragment runs its method marked with the matching
 * request code; on a refusal, it toasts instead. When the permission is already held, the method
 * runs without a dialog. Both fragments sit in one launched activity, and the system permission
 * dialog is answered through the phone helper.
 */
package com.albevel.doctor.fragment;

import static android.Manifest.permission.CAMERA;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;

import com.albevel.doctor.AppTestSupport;
import com.albevel.doctor.annotation.PermissionResult;
import com.yanzhenjie.permission.PermissionHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PermissionHandlerFragmentTest extends AppTestSupport {

    /**
     * The marked method counts its runs, and request code 5 ties it to the requests below.
     */
    public static class PhotoFragment extends PermissionHandlerFragment {
        public int taken;

        @PermissionResult(requestCode = 5)
        public void takePhoto() {
            taken++;
        }
    }

    public static class PhotoDialog extends PermissionHandlerDialogFragment {
        public int taken;

        @PermissionResult(requestCode = 5)
        public void takePhoto() {
            taken++;
        }
    }

    private FragmentActivity activity;

    /** The permission dialog opens and is answered; the activity hands the result to the fragment that asked. */
    private void answer(int... grantResults) {
        // Settling first lets the permission dialog open before it is answered.
        phone.settle();
        phone.answerPermissions(grantResults);
    }

    @Test
    public void fragmentsRunTheirMarkedMethodOrToastTheRefusal() {
        activity = (FragmentActivity) launch().top();
        PhotoFragment fragment = new PhotoFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "photo").commitNow();
        PhotoDialog dialog = new PhotoDialog();
        dialog.showNow(activity.getSupportFragmentManager(), "dialog");
        int toasts = ShadowToast.shownToastCount();

        PermissionHelper.newPermissionRequest(fragment, 5).permission(CAMERA).start();
        answer(PERMISSION_GRANTED);
        // Without this, the dialog fragment's request would find the permission still held and
        // skip the dialog, as the last request shows.
        shadowOf(activity.getApplication()).denyPermissions(CAMERA); // taken back in the phone's settings
        PermissionHelper.newPermissionRequest(dialog, 5).permission(CAMERA).start();
        answer(PERMISSION_DENIED);
        assertEquals(1, fragment.taken);
        assertEquals(0, dialog.taken);
        assertEquals("已取消授权", phone.lastToast());

        PermissionHelper.newPermissionRequest(dialog, 5).permission(CAMERA).start();
        // An empty answer carries no grant, so the marked method does not run.
        answer();
        PermissionHelper.newPermissionRequest(fragment, 5).permission(CAMERA).start();
        answer(PERMISSION_DENIED);
        // Across the refusal above and these two requests, only two toasts appear, and the
        // fragment's method has still run just once.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals(1, fragment.taken);

        // With the permission held, the marked method runs at once, with no dialog to answer.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        PermissionHelper.newPermissionRequest(dialog, 5).permission(CAMERA).start();
        assertEquals(1, dialog.taken);
    }
}
