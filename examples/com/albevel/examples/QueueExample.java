/*
 * Example, opened from PartsExample: a caller of the dialog queue of BaseFragmentActivity
 * (BasicDialog, SingleChoiceFragment and the login dialog LoginFragment), of the broadcasts that
 * close activities, and of PermissionHelper with PermissionHandlerFragment and
 * PermissionHandlerDialogFragment. The line under the buttons shows what came back.
 */
package com.albevel.examples;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.albevel.doctor.R;
import com.albevel.doctor.activity.BaseFragmentActivity;
import com.albevel.doctor.annotation.PermissionResult;
import com.albevel.doctor.biz.home.fragment.LoginFragment;
import com.albevel.doctor.cache.EventBusHolder;
import com.albevel.doctor.fragment.PermissionHandlerDialogFragment;
import com.albevel.doctor.fragment.PermissionHandlerFragment;
import com.albevel.doctor.fragment.SingleChoiceFragment;
import com.albevel.doctor.fragment.globalDialog.BasicDialog;
import com.albevel.doctor.fragment.globalDialog.listener.DialogActionListener;
import com.yanzhenjie.permission.PermissionHelper;

import org.greenrobot.eventbus.Subscribe;

import java.util.Collections;

/**
 * Extends BaseFragmentActivity for its dialog queue and its closing broadcasts; the buttons are
 * built by PartsExample.screen and dispatched by their label in onClick.
 */
public class QueueExample extends BaseFragmentActivity implements View.OnClickListener {

    private TextView result;
    /**
     * One StorageFragment per screen instance, created with the field so the click handler can
     * reach it; it is the permission source for the fragment button.
     */
    private final StorageFragment fragment = new StorageFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme); // no manifest entry gives it the app's theme
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Each label must equal a case in onClick; the last one, "Close all screens", has no case
        // and is caught by default, so a new button needs its case added before default.
        result = PartsExample.screen(this, "Log in (dialog)", "Queue two dialogs", "Ask for storage (fragment)",
                "Ask for storage (dialog)", "Close this screen by its class", "Close all screens");
        // commitNow attaches the fragment before initView returns, so getActivity() in report and
        // the fragment as a request source work from the first click.
        getSupportFragmentManager().beginTransaction().add(fragment, "storage").commitNow();
        // Registered here and unregistered in onDestroy before super, so onEvent only runs while
        // the screen exists.
        EventBusHolder.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBusHolder.getInstance().unregister(this);
        super.onDestroy();
    }

    /** Shows a fragment's result on its screen's result line. */
    static void report(android.support.v4.app.Fragment fragment, String text) {
        ((QueueExample) fragment.getActivity()).result.setText(text);
    }

    /**
     * Receives any String posted on the shared bus, from any sender, and replaces the result line
     * with it.
     */
    @Subscribe
    public void onEvent(String event) {
        result.setText("event: " + event);
    }

    @Override
    public void onClick(View v) {
        switch (((Button) v).getText().toString()) {
            case "Log in (dialog)":
                // Handed to the base activity's queue instead of being shown directly.
                enqueueDialogFragment(new LoginFragment());
                break;
            case "Queue two dialogs":
                // Title and content reach BasicDialog as arguments under these keys.
                Bundle args = new Bundle();
                args.putString("key_dialog_title", "BasicDialog");
                args.putString("key_dialog_content", "SingleChoiceFragment shows after this one");
                BasicDialog basic = new BasicDialog();
                basic.setArguments(args);
                basic.setDialogActionListener(new DialogActionListener() {
                    @Override
                    public void onCancel() {
                        result.setText("BasicDialog: cancel");
                    }

                    @Override
                    public void onConfirm() {
                        result.setText("BasicDialog: confirm");
                    }
                });
                SingleChoiceFragment single = new SingleChoiceFragment();
                single.setText("SingleChoiceFragment", "OK");
                // Appends rather than replaces, so a BasicDialog answer stays on the line, e.g.
                // "BasicDialog: confirm, SingleChoiceFragment: OK".
                single.setOnClickSingleBtnListener(() -> result.setText(result.getText() + ", SingleChoiceFragment: OK"));
                // Enqueued in this order; the content text above expects SingleChoiceFragment to
                // appear once BasicDialog is gone.
                enqueueDialogFragment(basic);
                enqueueDialogFragment(single);
                break;
            case "Ask for storage (fragment)":
                // Shown before the request starts, so the line holds the state from before the
                // user answers.
                result.setText("no rationale: " + PermissionHelper.hasAlwaysDeniedPermission(fragment,
                        Collections.singletonList(READ_EXTERNAL_STORAGE)));
                // Request code 3 pairs with readGranted's @PermissionResult; if the permission is
                // already held, start() reports it granted at once through the fragment's
                // onRequestPermissionsResult without asking.
                PermissionHelper.newPermissionRequest(fragment, 3).permission(READ_EXTERNAL_STORAGE).start();
                break;
            case "Ask for storage (dialog)":
                new StorageDialog().show(getSupportFragmentManager(), "storage dialog");
                break;
            case "Close this screen by its class":
                // The action is this class's fully qualified name, which is how the label's
                // close-by-class broadcast is addressed.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(QueueExample.class.getName()));
                break;
            default:
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("finish_all_activity"));
                break;
        }
    }

    /**
     * Public and static so the fragment manager can recreate it by its class.
     */
    public static class StorageFragment extends PermissionHandlerFragment {
        @PermissionResult(requestCode = 3)
        public void readGranted() {
            // report casts getActivity() to QueueExample, so this only works while the fragment is
            // attached to this screen.
            report(this, "@PermissionResult readGranted ran, request code 3");
        }

        @Override
        protected void onPermissionCanceled(int requestCode) {
            report(this, "onPermissionCanceled, request code " + requestCode);
        }
    }

    /** A dialog that asks for the permission once it is shown, and closes on the answer. */
    public static class StorageDialog extends PermissionHandlerDialogFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            TextView text = new TextView(getActivity());
            text.setText("StorageDialog asks for storage");
            return text;
        }

        @Override
        public void onViewCreated(View view, Bundle state) {
            // Runs each time the view is created; code 4 pairs with writeGranted, and a permission
            // already held is reported granted without a prompt.
            PermissionHelper.newPermissionRequest(this, 4).permission(WRITE_EXTERNAL_STORAGE).start();
        }

        @PermissionResult(requestCode = 4)
        public void writeGranted() {
            report(this, "@PermissionResult writeGranted ran, request code 4");
            // Closes the dialog after either outcome, here and in onPermissionCanceled.
            dismiss();
        }

        @Override
        protected void onPermissionCanceled(int requestCode) {
            report(this, "onPermissionCanceled, request code " + requestCode);
            dismiss();
        }
    }
}
