package com.yanzhenjie.permission;

/**
 * Opens the screen where the user grants the app's permissions by hand, for a result under the
 * given request code.
 */
public interface SettingRequest {

    void start(int requestCode);
}
