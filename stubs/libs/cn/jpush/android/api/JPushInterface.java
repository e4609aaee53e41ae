/*
 * Stand-in for the JPush Android SDK (cn.jpush.android.api.JPushInterface). JPush is a push
 * service and is not rebuilt here: setDebugMode and init do nothing, so that AppManager.onCreate
 * runs; no push message ever arrives.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void setDebugMode(boolean debugMode) {
    }

    public static void init(Context context) {
    }
}
