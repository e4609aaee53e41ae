package com.albevel.doctor.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.albevel.doctor.R;
import com.albevel.doctor.app.AppManager;
import com.albevel.doctor.util.LogUtil;
import com.albevel.doctor.util.StatusBarHelper;

/**
 *  android compat dialog fragment base
 *  the dialog window height leaves out the status bar
 */
public class BaseDialogFragment extends DialogFragment {

    private DismissListener dismissListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStyle();

        LogUtil.logDebug("DialogFragment onCreate: " + getClass().getSimpleName());
    }

    /**
     * When already added, or its add is still pending (the manager is set as soon as the add is
     * committed), this only commits the given transaction and returns its id; nothing is added a
     * second time.
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {

        if (isAdded() || getFragmentManager() != null){
            return transaction.commit();
        }

        return super.show(transaction, tag);
    }

    /**
     * Skips the show when already added or when its add is still pending, so repeated calls never
     * add a second instance.
     */
    @Override
    public void show(FragmentManager manager, String tag) {

        if (!isAdded() && getFragmentManager() == null){
            super.show(manager, tag);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The window is set up here because getDialog() must already exist when configureWindow
        // runs.
        configureWindow();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);

        if (this.dismissListener != null){
            this.dismissListener.onDismissed();
        }
    }

    /**
     * Full width, top gravity, and a height that leaves out the status bar. For example, 1920 px
     * screen minus 60 px status bar gives 1860 px.
     */
    protected void configureWindow() {

        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.width  = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = getResources().getDisplayMetrics().heightPixels
                - StatusBarHelper.getStatusBarHeight();
        getDialog().getWindow().setAttributes(layoutParams);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.TOP);
        getDialog().setCanceledOnTouchOutside(true);
    }

    /**
     * Called from onCreate, before the dialog is built, so a subclass override takes effect on the
     * first show.
     */
    protected void applyStyle() {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.compat_dialog_style);
    }

    protected void showToast(String toast){
        Toast.makeText(getAppManager(), toast, Toast.LENGTH_SHORT).show();
    }

    public AppManager getAppManager(){
        return AppManager.getInstance();
    }

    public interface DismissListener {
        void onDismissed();
    }

    public void setOnDialogFragmentDismissListener(DismissListener dismissListener){
        this.dismissListener = dismissListener;
    }
}
