package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.yanzhenjie.permission.source.ActivitySource;
import com.yanzhenjie.permission.source.FragmentSource;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Static helpers that check runtime permissions and build permission and settings requests.
 */
public class PermissionHelper {
    /**
     * Check if the calling context has a set of permissions.
     *
     * @param context     this context.
     * @param permissions one ore more permission.
     * @return true if all permissions are already granted, false if at least one permission is not
     * yet granted.
     */
    public static boolean hasPermissions(@NonNull Context context,
                                         @NonNull String... permissions) {
        return hasPermissions(context, Arrays.asList(permissions));
    }

    /**
     * Check if the calling context has a set of permissions.
     *
     * @param context     this context.
     * @param permissions one ore more permission.
     * @return true if all permissions are already granted, false if at least one permission is not
     * yet granted.
     */
    public static boolean hasPermissions(@NonNull Context context,
                                         @NonNull List<String> permissions) {
        // Below API 23 permissions are granted at install, so this returns true without checking;
        // an empty list also returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                // Check the permission.
                if (ContextCompat.checkSelfPermission(context, permission)
                        == PackageManager.PERMISSION_DENIED) {
                    return false;
                }

                // Check the AppOps.
                String op = AppOpsManagerCompat.permissionToOp(permission);
                if (!TextUtils.isEmpty(op)) {
                    // Any mode other than MODE_ALLOWED, such as ignored or errored, counts as not
                    // granted.
                    int result = AppOpsManagerCompat.noteProxyOp(context, op, context.getPackageName());
                    if (result != AppOpsManagerCompat.MODE_ALLOWED) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Checks whether at least one of the permissions would no longer show a rationale.
     *
     * @param activity    {@link Activity}.
     * @param permissions you want the permission, e.g. {@code Manifest.permission.CAMERA}.
     * @return true if {@code shouldShowRequestPermissionRationale} returns false for at least one
     * permission; false below API 23, for an empty list, or if it returns true for all of them.
     */
    public static boolean hasAlwaysDeniedPermission(@NonNull Activity activity,
                                              @NonNull List<String> permissions) {
        // Rationales only exist from API 23 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        if (permissions.size() == 0) {
            return false;
        }

        // Stops at the first permission that would not show a rationale, so the list order only
        // affects how many calls are made.
        for (String permission : permissions) {
            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether at least one of the permissions would no longer show a rationale.
     *
     * @param fragment    {@link Fragment}.
     * @param permissions you want the permission, e.g. {@code Manifest.permission.CAMERA}.
     * @return true if {@code shouldShowRequestPermissionRationale} returns false for at least one
     * permission; false below API 23, for an empty list, or if it returns true for all of them.
     */
    public static boolean hasAlwaysDeniedPermission(@NonNull Fragment fragment,
                                              @NonNull List<String> permissions) {
        // Same rules as the Activity variant, but the fragment is asked instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        if (permissions.size() == 0) {
            return false;
        }

        for (String permission : permissions) {
            if (!fragment.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Create a request.
     *
     * @param context   this context.
     * @param rationale the rationale to tell user if need.
     * @return {@link ContextRequest}.
     */
    @NonNull
    public static ContextRequest newRequest(@NonNull Context context, Rationale rationale) {
        return new ContextRequest(context, rationale);
    }

    /**
     * Create a request.
     *
     * @param activity use this {@link Activity} as context.
     * @return {@link PermissionRequest}.
     */
    @NonNull
    public static PermissionRequest newPermissionRequest(@NonNull Activity activity,
                                                         int requestCode) {
        // The activity is both the request context and the source that starts the request.
        return new PermissionRequest(activity,
                new RequestExecutor(new ActivitySource(activity), requestCode));
    }

    /**
     * Create a request.
     *
     * @param fragment use this {@link Fragment} as context.
     * @return {@link PermissionRequest}.
     */
    @NonNull
    public static PermissionRequest newPermissionRequest(@NonNull Fragment fragment,
                                                         int requestCode) {
        // getActivity() is null while the fragment is not attached, so call this only while it is
        // attached.
        return new PermissionRequest(fragment.getActivity(),
                new RequestExecutor(new FragmentSource(fragment), requestCode));
    }

    /**
     * Create a {@link SettingRequest}.
     *
     * @param activity use this {@link Activity} as context.
     * @return {@link SettingRequest}.
     */
    @NonNull
    public static SettingRequest newSettingRequest(@NonNull Activity activity) {
        // Settings requests are started through the activity source.
        return new ActivitySettingRequest(new ActivitySource(activity));
    }
}
