/*
 * Shows short toasts from a string resource or plain text; forms without a context pass
 * AppManager.getInstance() as the Context, and every resource form ends in showToast(Context,
 * int).
 */
package com.albevel.doctor.util;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.albevel.doctor.app.AppManager;

/**
 * Short toasts. Without a context the application context of AppManager is used.
 */
public final class ToastUtil {

    public static void showToast(@StringRes int resId) {
        showToast(AppManager.getInstance(), resId);
    }

    public static void showToast(String msg) {
        Toast.makeText(AppManager.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, @StringRes int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * The activity serves only as the toast's context.
     */
    public static void showActivityToast(Activity activity, @StringRes int resId) {
        showToast(activity, resId);
    }
}
