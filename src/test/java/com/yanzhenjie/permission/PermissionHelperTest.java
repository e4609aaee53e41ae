/*
 * Checks PermissionHelper against Robolectric's shadows: permission checks, permission requests
 * and settings requests from an activity and from a fragment, and the always-denied test that asks
 * the activity or fragment for a rationale.
 */
package com.yanzhenjie.permission;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.albevel.doctor.AppTestSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

public class PermissionHelperTest extends AppTestSupport {

    @Test
    public void checksPermissionsAndBuildsRequestsForAnActivity() {
        FragmentActivity activity = (FragmentActivity) launch().top();
        assertFalse(PermissionHelper.hasPermissions(activity, CAMERA));

        // The request code and the permissions, in their given order, must reach the activity
        // unchanged.
        PermissionHelper.newPermissionRequest(activity, 7).permission(CAMERA, WRITE_EXTERNAL_STORAGE).start();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, asked.requestCode);
        assertArrayEquals(new String[]{CAMERA, WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);

        // Only the camera is granted, so a check over both permissions is false: every permission
        // must be granted.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        assertTrue(PermissionHelper.hasPermissions(activity, CAMERA));
        assertFalse(PermissionHelper.hasPermissions(activity, CAMERA, WRITE_EXTERNAL_STORAGE));

        // The settings request opens the app's details page for this package, under request code
        // 9.
        PermissionHelper.newSettingRequest(activity).start(9);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.albevel.doctor", settings.intent.getDataString());
        assertEquals(9, settings.requestCode);
    }

    /** True when at least one permission would no longer show a rationale (see its javadoc). */
    @Test
    public void rationaleIsAskedOfTheActivityOrTheFragment() {
        FragmentActivity activity = (FragmentActivity) launch().top();
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment at once, so it can be asked for a rationale straight
        // away.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        // Only the camera shows a rationale, so any list that includes write storage counts as
        // always denied, while an empty list does not.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);

        assertFalse(PermissionHelper.hasAlwaysDeniedPermission(activity, asList(CAMERA)));
        assertTrue(PermissionHelper.hasAlwaysDeniedPermission(activity, asList(CAMERA, WRITE_EXTERNAL_STORAGE)));
        assertFalse(PermissionHelper.hasAlwaysDeniedPermission(activity, Collections.<String>emptyList()));
        assertFalse(PermissionHelper.hasAlwaysDeniedPermission(fragment, asList(CAMERA)));
        // The order of the permissions in the list does not change the answer.
        assertTrue(PermissionHelper.hasAlwaysDeniedPermission(fragment, asList(WRITE_EXTERNAL_STORAGE, CAMERA)));
        assertFalse(PermissionHelper.hasAlwaysDeniedPermission(fragment, Collections.<String>emptyList()));
    }

    @Test
    public void aFragmentsRequestIsAskedThroughItsActivityUnderItsOwnCode() {
        FragmentActivity activity = (FragmentActivity) launch().top();
        Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();

        PermissionHelper.newPermissionRequest(fragment, 5).permission(CAMERA).start();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // A fragment's request goes through its activity, which marks the fragment in the upper
        // bits of the code and keeps the fragment's own code in the low 16 bits; masking with
        // 0xffff gives back 5.
        assertEquals(5, asked.requestCode & 0xffff);
        assertArrayEquals(new String[]{CAMERA}, asked.requestedPermissions);
    }
}
