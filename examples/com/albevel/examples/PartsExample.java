/*
 * Example: a caller of the parts that the app offers and that none of its own screens calls
 * (PermissionHelper with PermissionHandlerActivity, EditChatHistoryActivity, and through
 * QueueExample the dialog queue, LoginFragment, the closing broadcasts and the permission
 * fragments). Not part of the app: the phone stand-in starts it instead of the launcher,
 *     bash stubs/run-app.sh -Dphone.start=com.albevel.examples.PartsExample
 * Each button calls one part once; the line under the buttons shows what came back.
 */
package com.albevel.examples;

import static android.Manifest.permission.CAMERA;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albevel.doctor.R;
import com.albevel.doctor.activity.PermissionHandlerActivity;
import com.albevel.doctor.annotation.PermissionResult;
import com.albevel.doctor.biz.consult.EditChatHistoryActivity;
import com.albevel.doctor.biz.consult.adapter.EditChatHistoryAdapter;
import com.albevel.doctor.model.im.CustomMsg;
import com.albevel.doctor.model.im.SessionMessage;
import com.yanzhenjie.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.Collections;

public class PartsExample extends PermissionHandlerActivity implements View.OnClickListener {

    private TextView result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme); // no manifest entry gives it the app's theme
        super.onCreate(savedInstanceState);
        result = screen(this, "Ask for the camera", "Open the dialog queue screen", "Edit a chat history");
        getApplication().registerActivityLifecycleCallbacks(new HistoryWatcher());
    }

    /** Lays out the buttons, made in code, and the result line under them; returns that line. */
    static TextView screen(Activity activity, String... labels) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (String label : labels) {
            Button button = new Button(activity);
            button.setText(label);
            button.setOnClickListener((View.OnClickListener) activity);
            layout.addView(button);
        }
        TextView result = new TextView(activity);
        layout.addView(result);
        activity.setContentView(layout);
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (((Button) v).getText().toString()) {
            case "Ask for the camera":
                result.setText("camera held: " + PermissionHelper.hasPermissions(this, CAMERA) + ", no rationale: "
                        + PermissionHelper.hasAlwaysDeniedPermission(this, Collections.singletonList(CAMERA)));
                PermissionHelper.newPermissionRequest(this, 1).permission(CAMERA).start();
                break;
            case "Open the dialog queue screen":
                startActivityForResult(new Intent(this, QueueExample.class), 2);
                break;
            default:
                ArrayList<SessionMessage> messages = new ArrayList<>();
                messages.add(new SessionMessage(2, 1, 1, "李华", "张明", "胸口疼两天", "example", "m1", 1000, new CustomMsg()));
                messages.add(new SessionMessage(1, 2, 1, "张明", "李华", "先做心电图", "example", "m2", 2000, new CustomMsg()));
                startActivity(new Intent(this, EditChatHistoryActivity.class).putExtra("key_history_msg_list", messages)
                        .putExtra("key_to_name", "李华"));
                break;
        }
    }

    @PermissionResult(requestCode = 1)
    public void cameraGranted() {
        result.setText("@PermissionResult cameraGranted ran, request code 1");
    }

    @Override
    protected void onPermissionDenied(int requestCode) {
        result.setText("onPermissionDenied, request code " + requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            result.setText("the dialog queue screen closed");
        }
    }

    /** The chat history screen hands nothing back: what its submit reads is shown when it is left. */
    private class HistoryWatcher implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityPaused(Activity activity) {
            RecyclerView list = activity.findViewById(R.id.recycler_view);
            if (activity instanceof EditChatHistoryActivity && list != null) {
                result.setText("suggestion: " + ((EditText) activity.findViewById(R.id.etSuggestion)).getText().toString().trim()
                        + ", checked ids: " + ((EditChatHistoryAdapter) list.getAdapter()).getCheckedMsgIds());
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle state) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
