package com.yanzhenjie.permission;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.yanzhenjie.permission.source.ActivitySource;

/**
 * Opens the app's details screen in the system settings from an activity; the activity's
 * onActivityResult gets the request code when the user comes back.
 */
public class ActivitySettingRequest implements SettingRequest {

    private ActivitySource source;

    public ActivitySettingRequest(ActivitySource source) {
        this.source = source;
    }

    @Override
    public void start(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", source.getContext().getPackageName(), null));
        source.startActivityForResult(intent, requestCode);
    }
}
