package com.albevel.doctor.app;

public final class AppConfig {

    public static int retryLimit = 0;

    /**
     * Passed to JPush and Bugly when AppManager.onCreate runs.
     */
    public static boolean debugMode = false;

    public static long[] vibratePattern = {100, 400, 100, 400};

}
