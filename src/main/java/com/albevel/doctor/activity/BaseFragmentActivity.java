/*
 * Gives activities a shared base: it finishes itself on a local broadcast, owns an Rx
 * CompositeDisposable, and shows queued dialog fragments one at a time. The dialog queue is driven
 * by three paths: enqueueDialogFragment adds to the tail, showDialogFragment shows the head only
 * while the activity is resumed, and the dismiss callback removes the head and shows the next one.
 * The visibility flag is set in onResumeFragments and cleared in onPause. A dialog enqueued while
 * paused therefore appears once the activity resumes.
 */
package com.albevel.doctor.activity;

import io.reactivex.disposables.CompositeDisposable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.albevel.doctor.app.AppManager;
import com.albevel.doctor.fragment.BaseQueueDialogFragment;
import com.albevel.doctor.util.LogUtil;

import java.util.LinkedList;

public class BaseFragmentActivity extends AppCompatActivity implements BaseQueueDialogFragment.QueueDismissListener {

    /**
     * True from onResumeFragments until onPause. It gates showing dialogs so their fragment
     * transactions are only committed while resumed.
     */
    private boolean fragmentVisible;

    /**
     * Created lazily. The head is the dialog currently shown, or the next one to show. Later
     * entries wait their turn.
     */
    private LinkedList<BaseQueueDialogFragment> dialogFragments;

    /**
     * Registered in onCreate for two actions, so one broadcast can close every base activity or
     * only instances of one class.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Null until onCreate and disposed in onDestroy. Subscriptions added after that point are
     * disposed straight away.
     */
    public CompositeDisposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.logDebug("Activity_onCreate : " + getClass().getSimpleName());
        super.onCreate(savedInstanceState);
        IntentFilter mFilter = new IntentFilter("finish_all_activity");
        // The second action is this subclass's full class name. Broadcasting that name closes only
        // activities of that class.
        mFilter.addAction(getClass().getName());
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, mFilter);
        // Created before initView so subclasses can add subscriptions during their setup.
        disposable = new CompositeDisposable();
        initView(savedInstanceState);
    }

    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        fragmentVisible = true;
        // Replays the queue head, so dialogs enqueued while paused are shown now.
        showDialogFragment();
    }

    @Override
    protected void onPause() {
        fragmentVisible = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        disposable.dispose();
    }

    @Override
    public void onFragmentDismiss() {
        // Called when a queued dialog is dismissed. It advances the queue to the next dialog.
        dequeueDialogFragment();
    }

    protected void displayToast(String msg) {
        displayToast(msg, Toast.LENGTH_SHORT);
    }

    protected void displayToast(int stringId) {
        displayToast(getApp().getString(stringId), Toast.LENGTH_SHORT);
    }

    protected void displayToast(String msg, int length) {
        // A null or empty message shows nothing.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(getApp(), msg, length).show();
        }
    }

    protected AppManager getApp() {
        return AppManager.getInstance();
    }

    public void detachFragment(Fragment fragment) {
        // Detaching only if not already detached avoids a redundant transaction. The commit itself
        // runs asynchronously.
        if (fragment != null && !fragment.isDetached()) {
            getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).detach(fragment).commit();
        }
    }

    public boolean isVisible() {
        return fragmentVisible;
    }

    //把要显示的dialogFragment入队列
    public void enqueueDialogFragment(BaseQueueDialogFragment fragment) {
        if (dialogFragments == null) {
            dialogFragments = new LinkedList<>();
        }
        dialogFragments.addLast(fragment);
        // A size of 1 means the new fragment is the head. For example, enqueueing A then B shows
        // A, and B waits until A's dismiss removes it.
        if (dialogFragments.size() == 1) { //队列中没有其他的弹窗在，直接显示
            showDialogFragment();
        }
    }

    //循环的显示DialogFragment
    private void showDialogFragment() {
        if (fragmentVisible && dialogFragments != null && !dialogFragments.isEmpty()) {
            BaseQueueDialogFragment fragment = dialogFragments.peekFirst();
            // The isAdded check keeps the head from being shown twice when onResumeFragments runs
            // again while it is on screen. The nanoTime tag makes each show use a distinct tag.
            if (fragment != null && !fragment.isAdded()) {
                fragment.show(getSupportFragmentManager(), String.valueOf(System.nanoTime()));
            }
        }
    }

    //把当前显示的dialogFragment出队列
    private void dequeueDialogFragment() {
        if (dialogFragments != null && !dialogFragments.isEmpty()) {
            // Removes the head on the assumption that it is the dialog just dismissed, then shows
            // the next one.
            dialogFragments.pollFirst();
            showDialogFragment();
        }
    }

    protected void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void showSoftInput(View view) {
        // Focus is requested first because the input method attaches to the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);

    }

    protected  void delayFinish(long ms){
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one. The runnable keeps the activity referenced until the delay elapses.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips finish when the activity is already finishing, for example after a close
                // broadcast.
                if (!BaseFragmentActivity.this.isFinishing())
                    finish();
            }
        },ms);
    }

}
