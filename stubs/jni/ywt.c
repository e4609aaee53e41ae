/*
 * Stand-in for the app's own native library "ywt" (not in the first commit), which hands
 * StringUtil the app id and the request-signing key. This one hands out the keys set for this
 * machine: the Java system properties "ywt.appid" and "ywt.secret" (or, when unset, the
 * environment variables YWT_APPID and YWT_SECRET), which the API stand-in reads too.
 */
#include <jni.h>
#include <stdlib.h>

static jstring setting(JNIEnv *env, const char *property, const char *variable) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
                                              "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get,
                                                             (*env)->NewStringUTF(env, property));
    if (value != NULL) {
        return value;
    }
    const char *fallback = getenv(variable);
    return fallback == NULL ? NULL : (*env)->NewStringUTF(env, fallback);
}

JNIEXPORT jstring JNICALL Java_com_albevel_doctor_util_StringUtil_getPubKey(JNIEnv *env, jclass cls) {
    return setting(env, "ywt.appid", "YWT_APPID");
}

JNIEXPORT jstring JNICALL Java_com_albevel_doctor_util_StringUtil_getSecKey(JNIEnv *env, jclass cls) {
    return setting(env, "ywt.secret", "YWT_SECRET");
}
