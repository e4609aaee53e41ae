package com.albevel.doctor.util;

import android.util.Log;

import com.albevel.doctor.app.AppConfig;

/**
 * 对于日志的输出进行工具类封装，便于日志输出的管理和release的日志控制
 */
public final class LogUtil {

    /**
     * Read once when the class loads. Later changes to AppConfig.debugMode have no effect.
     */
    private static boolean DEBUG = AppConfig.debugMode;

    /**
     * 输出debug信息
     *
     * @param msg debug信息
     */
    public static void logDebug(String msg) {
        if (DEBUG) {
            Log.d("===Rambler===", msg);
        }
    }

    /**
     * 输出warn日志信息, 显示的信息需要引起注意
     * @param msg warn日志信息
     */
    public static void logWarn(String msg) {
        if (DEBUG) {
            Log.w("===Rambler===", msg);
        }
    }



    /**
     * 输出错误级别为error的日志信息
     *
     * @param msg 错误日志信息
     */
    public static void logError(String msg) {
        // Errors are also suppressed when DEBUG is false.
        if (DEBUG) {
            Log.e("===Rambler===", msg);
        }
    }

    /**
     * 输出错误级别为error的日志信息
     *
     * @param msg         错误日志信息
     * @param throwable   异常信息
     */
    public static void logError(String msg, Throwable throwable) {
        if (DEBUG) {
            Log.e("===Rambler===", msg, throwable);
        }
    }

    /**
     * 输出错误级别为error的日志信息
     *
     * @param throwable   异常信息
     */
    public static void logError(Throwable throwable) {
        if (DEBUG) {
            // The empty message leaves only the stack trace.
            Log.e("===Rambler===", "", throwable);
        }
    }

}
