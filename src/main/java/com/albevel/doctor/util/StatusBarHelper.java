/*
 * Looks up the platform status_bar_height dimension by name and returns it in pixels, or 0 when
 * the system does not define it.
 */
package com.albevel.doctor.util;

import android.content.res.Resources;

import com.albevel.doctor.app.AppManager;

/**
 * 状态栏工具类
 */
public final class StatusBarHelper {
    /**
     * 获取状态栏的高度。
     * @return 状态栏的高度
     */
    public static int getStatusBarHeight() {
        Resources resources = AppManager.getInstance().getResources();
        int resourceId = resources.getIdentifier(
                "status_bar_height",
                "dimen",
                "android");

        // getIdentifier returns 0 when no such resource exists.
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
