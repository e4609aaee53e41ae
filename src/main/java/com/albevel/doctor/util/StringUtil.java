/*
 * Loads a native library when the class is first used and reads two keys from it. Each key is
 * cached after the first non-empty result, so later calls skip the native call.
 */
package com.albevel.doctor.util;

import android.text.TextUtils;

public class StringUtil {

    private static String cachedPubKey; // 公钥缓存
    private static String cachedSecKey; // 密钥缓存

    static {
        System.loadLibrary("ywt");
    }

    public native static String getPubKey();

    public native static String getSecKey();

    public static String getCachedPubKey() {
        // A null or empty cache triggers the native call again, so an empty result is fetched anew
        // on every call.
        if (TextUtils.isEmpty(cachedPubKey)) {
            cachedPubKey = getPubKey();
        }
        return cachedPubKey;
    }

    public static String getCachedSecKey() {
        if (TextUtils.isEmpty(cachedSecKey)) {
            cachedSecKey = getSecKey();
        }
        return cachedSecKey;
    }
}
