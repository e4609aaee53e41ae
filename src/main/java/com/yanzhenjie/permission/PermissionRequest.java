package com.yanzhenjie.permission;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * A request for one or more permissions, checked against the context and asked through the
 * executor. Built by PermissionHelper.newPermissionRequest; call permission(...) then start().
 */
public class PermissionRequest {

    private Context context;
    private RequestExecutor executor;
    private String[] permissions = new String[0];

    public PermissionRequest(Context context, RequestExecutor executor) {
        this.context = context;
        this.executor = executor;
    }

    @NonNull
    public PermissionRequest permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * When the context already holds every permission the request reports them granted at once;
     * otherwise it asks for them. The result arrives in onRequestPermissionsResult either way.
     */
    public void start() {
        if (PermissionHelper.hasPermissions(context, permissions)) {
            executor.grant(permissions);
        } else {
            executor.execute(permissions);
        }
    }
}
