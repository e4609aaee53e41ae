/*
 * Stand-in for DialogUtil (com.hss01248.dialog.StyledDialog): builds the dialogs the app shows,
 * on top of the activity in front, without a Context from the caller. Each build* returns a
 * ConfigBean; its show() puts the dialog on screen and returns it. Only the builders the app
 * calls are here: the loading dialogs (iOS and material look), the two-button iOS alert, the
 * centred single-choice list, the bottom list with a bottom (cancel) button and a custom view.
 */
package com.hss01248.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.hss01248.dialog.config.ConfigBean;
import com.hss01248.dialog.interfaces.MyDialogListener;
import com.hss01248.dialog.interfaces.MyItemDialogListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class StyledDialog {

    private static Context appContext;
    private static WeakReference<Activity> resumedActivity;
    private static boolean watching;
    private static Dialog loadingDialog;

    /**
     * Optional: the stand-in finds the activity in front by itself.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        watchActivities();
    }

    /**
     * Loading dialog, iOS look: a spinner above its text.
     */
    public static ConfigBean buildLoading() {
        return new ConfigBean(ConfigBean.TYPE_LOADING);
    }

    /**
     * Loading dialog, material look: a spinner beside its text.
     */
    public static ConfigBean buildMdLoading() {
        return new ConfigBean(ConfigBean.TYPE_MD_LOADING);
    }

    /**
     * Alert with a title, a message and up to two buttons (see ConfigBean.setBtnText).
     */
    public static ConfigBean buildIosAlert(CharSequence title, CharSequence msg, MyDialogListener listener) {
        ConfigBean bean = new ConfigBean(ConfigBean.TYPE_IOS_ALERT);
        bean.title = title;
        bean.msg = msg;
        bean.listener = listener;
        return bean;
    }

    /**
     * A list in the middle of the screen; a tap on a row closes it and reports the row.
     */
    public static ConfigBean buildIosSingleChoose(List<? extends CharSequence> words, MyItemDialogListener listener) {
        ConfigBean bean = new ConfigBean(ConfigBean.TYPE_IOS_CENTER_LIST);
        bean.words = words;
        bean.itemListener = listener;
        return bean;
    }

    /**
     * A list at the bottom of the screen with a separate bottom button (left out when bottomTxt
     * is null or empty).
     */
    public static ConfigBean buildBottomItemDialog(List<? extends CharSequence> words, CharSequence bottomTxt,
                                                   MyItemDialogListener listener) {
        ConfigBean bean = new ConfigBean(ConfigBean.TYPE_IOS_BOTTOM);
        bean.words = words;
        bean.bottomTxt = bottomTxt;
        bean.itemListener = listener;
        return bean;
    }

    /**
     * A dialog holding the given view, placed at the given Gravity.
     */
    public static ConfigBean buildCustom(View customView, int gravity) {
        ConfigBean bean = new ConfigBean(ConfigBean.TYPE_CUSTOM_VIEW);
        bean.customView = customView;
        bean.gravity = gravity;
        return bean;
    }

    /**
     * Closes the loading dialog shown by buildLoading / buildMdLoading, if any; from any thread.
     */
    public static void dismissLoading() {
        Dialog dialog = loadingDialog;
        loadingDialog = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * For ConfigBean: the loading dialog on screen, or null.
     */
    public static Dialog getShowingLoading() {
        return loadingDialog != null && loadingDialog.isShowing() ? loadingDialog : null;
    }

    /**
     * For ConfigBean: remembers the loading dialog it showed, for dismissLoading.
     */
    public static void setLoading(Dialog dialog) {
        loadingDialog = dialog;
    }

    /**
     * The activity in front: the last one resumed since the first dialog, else a resumed one of
     * the process' activities.
     */
    public static Activity getTopActivity() {
        watchActivities();
        Activity activity = resumedActivity == null ? null : resumedActivity.get();
        if (activity != null && !activity.isFinishing()) {
            return activity;
        }
        Activity fallback = null;
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = threadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<?, ?> records = (Map<?, ?>) activitiesField.get(thread);
            Method isResumed = Activity.class.getDeclaredMethod("isResumed");
            isResumed.setAccessible(true);
            for (Object record : records.values()) {
                Field field = record.getClass().getDeclaredField("activity");
                field.setAccessible(true);
                Activity candidate = (Activity) field.get(record);
                if (candidate == null || candidate.isFinishing()) {
                    continue;
                }
                if ((Boolean) isResumed.invoke(candidate)) {
                    activity = candidate;
                } else if (fallback == null) {
                    fallback = candidate;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activity != null ? activity : fallback;
    }

    private static void watchActivities() {
        if (watching) {
            return;
        }
        Application application = null;
        if (appContext instanceof Application) {
            application = (Application) appContext;
        } else {
            try {
                application = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (application == null) {
            return;
        }
        watching = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumedActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (resumedActivity != null && resumedActivity.get() == activity) {
                    resumedActivity = null;
                }
            }
        });
    }
}
