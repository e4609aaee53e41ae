package com.yanzhenjie.permission;

import android.content.pm.PackageManager;

import com.yanzhenjie.permission.source.PermissionSource;

import java.util.Arrays;

/**
 * Runs a permission request through its source under one request code. Either way the outcome
 * reaches the source's onRequestPermissionsResult with that code.
 */
public class RequestExecutor {

    private PermissionSource source;
    private int requestCode;

    public RequestExecutor(PermissionSource source, int requestCode) {
        this.source = source;
        this.requestCode = requestCode;
    }

    /**
     * Asks the user; Android answers with a grant result per permission.
     */
    public void execute(String[] permissions) {
        source.requestPermissions(permissions, requestCode);
    }

    /**
     * Reports the permissions as granted without asking, for permissions already held.
     */
    public void grant(String[] permissions) {
        int[] grantResults = new int[permissions.length];
        Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
        source.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
