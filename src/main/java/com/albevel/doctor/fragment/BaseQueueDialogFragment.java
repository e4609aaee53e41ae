/*
 * Dialog base for dialogs handed to BaseFragmentActivity's queue. It ties event-bus registration
 * and a CompositeDisposable to the view's life, opened in onViewCreated and released in
 * onDestroyView, and reports to a host implementing QueueDismissListener.
 */
package com.albevel.doctor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.albevel.doctor.cache.EventBusHolder;

import io.reactivex.disposables.CompositeDisposable;

/**
 * base queue dialog fragment
 */

public class BaseQueueDialogFragment extends BaseDialogFragment {

    private QueueDismissListener queueDismissListener;
    public CompositeDisposable disposable;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof QueueDismissListener) {
            this.queueDismissListener = (QueueDismissListener) context;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isEventBusEnabled()){
            EventBusHolder.getInstance().register(this);
        }

        // Created after the view exists, so subclasses may only add subscriptions from
        // onViewCreated onward.
        disposable = new CompositeDisposable();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (isEventBusEnabled()){
            EventBusHolder.getInstance().unregister(this);
        }

        disposable.dispose();
    }

    /**
     * Override to return true; the value must stay the same between onViewCreated and
     * onDestroyView.
     */
    public boolean isEventBusEnabled(){
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reported on detach rather than on dismiss, so the host hears of it once the fragment has
        // left its activity.
        if (queueDismissListener != null) {
            queueDismissListener.onFragmentDismiss();
        }
    }

    public interface QueueDismissListener {
        void onFragmentDismiss();
    }
}
