/*
 * Adapts a support Fragment to PermissionSource by forwarding each call to the wrapped fragment.
 * Permission requests and activity launches therefore go through the fragment, and their results
 * come back to it.
 */
package com.yanzhenjie.permission.source;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Support class.
 *
 */
public class FragmentSource implements PermissionSource {

    /**
     * getContext returns null while the fragment is not attached to an activity.
     */
    private Fragment fragment;

    public FragmentSource(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Context getContext() {
        return fragment.getContext();
    }

    @Override
    public void startActivity(Intent intent) {
        fragment.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode) {
        // The answer is delivered to the fragment's onRequestPermissionsResult.
        fragment.requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Invokes the fragment's own result callback directly with the given arrays.
        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
