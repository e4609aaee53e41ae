package com.albevel.doctor.app;

public final class AppConfig {

    public static int retryLimit = 0;

    /**
     * Passed to JPush and Bugly when AppManager.onCreate runs.
     */
    public static boolean debugMode = false;

    public static long[] vibratePattern = {100, 400, 100, 400};

    /**
     * The servers' addresses. A run or a test on this machine points them elsewhere with the
     * system properties doctor.apiUrl, doctor.imUrl and doctor.uploadUrl.
     */
    public static String apiUrl = System.getProperty("doctor.apiUrl", "https://api.consult.example/");

    public static String imUrl = System.getProperty("doctor.imUrl", "https://im.medchat.example");

    public static String uploadUrl = System.getProperty("doctor.uploadUrl", "https://upload.example/up/im/image");

}
