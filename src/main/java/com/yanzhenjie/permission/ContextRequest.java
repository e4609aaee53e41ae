package com.yanzhenjie.permission;

import android.content.Context;

/**
 * Tells the user in the given context why a permission is needed. The dialog's confirm button
 * resumes the rationale's request and its cancel button cancels it.
 */
public class ContextRequest {

    private Context context;
    private Rationale rationale;

    public ContextRequest(Context context, Rationale rationale) {
        this.context = context;
        this.rationale = rationale;
    }

    public void show() {
        AndPermission.rationaleDialog(context, rationale).show();
    }
}
