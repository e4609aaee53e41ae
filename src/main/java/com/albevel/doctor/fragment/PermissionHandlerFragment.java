/*
 * Plain fragment that routes runtime permission results to annotated subclass methods. If all
 * results are granted, the first public method found whose PermissionResult requestCode equals the
 * incoming code is invoked with no arguments; any denial goes to onPermissionCanceled, whose
 * default shows a short cancel toast. Failures during reflection or inside the handler are only
 * printed.
 */
package com.albevel.doctor.fragment;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.albevel.doctor.R;
import com.albevel.doctor.annotation.PermissionResult;
import com.albevel.doctor.app.AppManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 *  Handle permission result via {@link PermissionResult}
 */
public class PermissionHandlerFragment extends Fragment{

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Cancelled requests arrive with empty arrays and are ignored entirely.
        if (grantResults.length < 1){
            return;
        }

        boolean allGranted = true;

        for (int grantResult : grantResults){
            // Stops at the first denial, so {DENIED, GRANTED} also counts as not granted.
            if (grantResult == PackageManager.PERMISSION_DENIED){
                allGranted = false;
                break;
            }
        }

        try {
            if (allGranted){
                // Only public methods are visible here, including inherited ones, and their order
                // is unspecified.
                for (Method method : getClass().getMethods()){
                    if (method.isAnnotationPresent(PermissionResult.class)){
                        PermissionResult annotation = method.getAnnotation(PermissionResult.class);
                        if (annotation.requestCode() == requestCode){
                            // The handler must take no parameters; after the first match the
                            // search stops even if others share the code.
                            method.invoke(this);
                            break;
                        }
                    }
                }
            }else {
                onPermissionCanceled(requestCode);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    /**
     * Subclasses override this for their own cancel handling; the default just toasts.
     */
    protected void onPermissionCanceled(int requestCode){
        Toast.makeText(AppManager.getInstance(),
                AppManager.getInstance().getString(R.string.has_canceled),
                Toast.LENGTH_SHORT).show();
    }
}
