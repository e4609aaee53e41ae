package com.albevel.doctor.app;

import android.app.Application;

/**
 * The Application that AppManager extends.
 */
public class BaseApplication extends Application {
}
