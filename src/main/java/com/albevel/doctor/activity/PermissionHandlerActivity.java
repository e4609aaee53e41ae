package com.albevel.doctor.activity;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.albevel.doctor.annotation.PermissionResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PermissionHandlerActivity extends AppCompatActivity {
    protected void onPermissionDenied(int requestCode){}
    /**
     * @param requestCode  requestCode argument to the requestPermissions(String[], int) method
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either PERMISSION_GRANTED or PERMISSION_DENIED. Never null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are empty when the request is interrupted, and then neither callback runs.
        if (grantResults.length < 1) {
            //request canceled
            return;
        }
        boolean permissionGranted = true;
        // 遍历每个授权结果
        for (int grantResult : grantResults) {
            // A single denial fails the whole request.
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                permissionGranted = false;
                break;
            }
        }
        try {
            if (permissionGranted) {
                //Use reflection to find the method annotated with this request code and invoke it
                for (Method method : getClass().getMethods()) {
                    if (method.isAnnotationPresent(PermissionResult.class)) {
                        PermissionResult permission = method.getAnnotation(PermissionResult.class);
                        if (permission.requestCode() == requestCode) {
                            method.invoke(PermissionHandlerActivity.this);
                            break;
                        }
                    }
                }
            } else {
                onPermissionDenied(requestCode);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
