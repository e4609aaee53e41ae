/*
 * Tests how PermissionHandlerActivity routes runtime-permission answers. A fully granted request
 * invokes the method annotated with PermissionResult for that request code, and a denial calls
 * onPermissionDenied with the code instead. A request whose permissions are all already held runs
 * its handler at once without asking. CameraActivity is the screen under test, and answer replays
 * the shadow's last recorded request with chosen grant results.
 */
package com.albevel.doctor.activity;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.albevel.doctor.AppTestSupport;
import com.albevel.doctor.annotation.PermissionResult;
import com.yanzhenjie.permission.PermissionHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionHandlerActivityTest extends AppTestSupport {

    /** A caller's screen: one handler per request code, and its own reaction to a refusal. */
    public static class CameraActivity extends PermissionHandlerActivity {
        /**
         * Each handler appends here in call order, so tests can see which ran and how many times.
         */
        public final List<String> calls = new ArrayList<>();

        @PermissionResult(requestCode = 7)
        public void takePhoto() {
            calls.add("photo");
        }

        @PermissionResult(requestCode = 8)
        public void pickFile() {
            calls.add("file");
        }

        @Override
        protected void onPermissionDenied(int requestCode) {
            calls.add("denied " + requestCode);
        }
    }

    private CameraActivity activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
    }

    /** Answers the last request as Android does after the user's choice. */
    private void answer(int... grantResults) {
        // Robolectric's shadow records the last requestPermissions call. Its code and permissions
        // are passed back with the given results, the way the system callback would deliver them.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, grantResults);
    }

    @Test
    public void grantedRequestRunsTheMethodMarkedWithItsCode() {
        PermissionHelper.newPermissionRequest(activity, 7).permission(CAMERA).start();
        answer(PERMISSION_GRANTED);
        assertEquals(asList("photo"), activity.calls);
    }

    @Test
    public void oneDenialFailsTheRequestACancelledOneRunsNothingAHeldOneRunsAtOnce() {
        PermissionHelper.newPermissionRequest(activity, 8).permission(CAMERA, WRITE_EXTERNAL_STORAGE).start();
        // A single denial among the two permissions leads to onPermissionDenied(8), and pickFile
        // does not run.
        answer(PERMISSION_GRANTED, PERMISSION_DENIED);
        // An empty results array, as for a cancelled request, adds nothing to calls.
        answer();
        assertEquals(asList("denied 8"), activity.calls);

        // With both permissions already granted, the next start asks nothing, so pickFile runs
        // without any answer call.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        PermissionHelper.newPermissionRequest(activity, 8).permission(CAMERA, WRITE_EXTERNAL_STORAGE).start();
        assertEquals(asList("denied 8", "file"), activity.calls);
    }
}
