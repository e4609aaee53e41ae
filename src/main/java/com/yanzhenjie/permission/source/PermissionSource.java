package com.yanzhenjie.permission.source;

import android.content.Context;
import android.content.Intent;

/**
 * What a permission or setting request starts through: an activity or a fragment. Answers to
 * requestPermissions arrive in that component's onRequestPermissionsResult, and results of
 * startActivityForResult in its onActivityResult.
 */
public interface PermissionSource {

    Context getContext();

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);

    /**
     * Asks the user for the permissions.
     */
    void requestPermissions(String[] permissions, int requestCode);

    /**
     * Hands a result to the component's onRequestPermissionsResult without asking.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
