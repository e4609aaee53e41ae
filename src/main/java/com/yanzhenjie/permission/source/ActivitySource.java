/*
 * Wraps one Activity for the permission requests: every call goes straight to that activity, so
 * settings results and permission answers reach its own onActivityResult and
 * onRequestPermissionsResult.
 */
package com.yanzhenjie.permission.source;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;

/**
 * Adapts an Activity to PermissionSource.
 */
public class ActivitySource implements PermissionSource {

    private Activity activity;

    public ActivitySource(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The result is delivered to the activity's onActivityResult.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode) {
        // The answer is delivered to the activity's onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // RequestExecutor.grant calls this with all-granted results, so the activity's handler
        // runs as after a real answer but without any prompt.
        activity.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
