/*
 * Abstract base fragment that keeps one content view for its whole life and rebuilds only the
 * extras around it each time the view is created. onCreateView builds the root once through
 * createContentView, detaches a reused root from its old parent, tells the load listener, opens a
 * fresh CompositeDisposable, registers with the event bus when enabled, and fills a shared header
 * from a ToolbarConfig annotation on the subclass. onDestroyView tells the listener again,
 * disposes that CompositeDisposable and unregisters, so isEventBusEnabled must answer the same way
 * at both points.
 */
package com.albevel.doctor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevel.doctor.R;
import com.albevel.doctor.activity.BaseFragmentActivity;
import com.albevel.doctor.annotation.ToolbarConfig;
import com.albevel.doctor.cache.EventBusHolder;
import com.albevel.doctor.util.LogUtil;

import io.reactivex.disposables.CompositeDisposable;

/**
 * base fragment
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Kept after onDestroyView, so a later onCreateView returns the same view tree with its state,
     * and createContentView runs at most once per instance.
     */
    private View rootView;
    /**
     * Taken from the host in onAttach when it implements the interface, or set through
     * setOnFmLoadListener; whichever runs last wins.
     */
    private FragmentLoadListener loadListener;

    /**
     * True only between onResume and onPause.
     */
    public boolean resumed;
    public CompositeDisposable disposable;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof FragmentLoadListener){
            loadListener = (FragmentLoadListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LogUtil.logDebug("Fragment_onCreateView : " + getClass().getSimpleName());
        if (rootView == null){
            rootView = createContentView(inflater, container, savedInstanceState);
        }else {
            // a reused root view must be detached from its old parent first
            if (rootView.getParent() != null){
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
        }

        // Runs on every view creation, including when the cached root is reused.
        if (loadListener != null) {
            loadListener.onFragmentLoaded(this);
        }

        // A new CompositeDisposable is made for each view creation and released in onDestroyView.
        disposable =  new CompositeDisposable();
        // Paired with the unregister in onDestroyView; a subclass returning true is registered
        // once per view life.
        if (isEventBusEnabled()) {
            EventBusHolder.getInstance().register(this);
        }

        // Runs on each creation, so header texts and the back click listener are applied again to
        // a reused root.
        initHeader(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        if (loadListener != null){
            loadListener.onFragmentLoaded(this);
        }

        // Ends only what was added to the disposable created in the matching onCreateView.
        disposable.dispose();
        if (isEventBusEnabled()){
            EventBusHolder.getInstance().unregister(this);
        }
    }

    public boolean isEventBusEnabled(){
        return false;
    }

    /**
     * Called only while no root view is cached; its result is reused for later view creations.
     */
    public abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle state);

    public void enqueueDialog(BaseQueueDialogFragment dialogFragment){

        // Without a BaseFragmentActivity host, for example before attach or after detach, the
        // dialog is silently dropped.
        if (getActivity() == null || !(getActivity() instanceof BaseFragmentActivity)){
            return;
        }

        BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
        activity.enqueueDialogFragment(dialogFragment);
    }

    private void initHeader(View rootView) {

        // Subclasses without the annotation keep the header exactly as laid out.
        if (!getClass().isAnnotationPresent(ToolbarConfig.class)){
            return;
        }

        ToolbarConfig annotation = getClass().getAnnotation(ToolbarConfig.class);

        // Any of these views may be missing from the layout; each is null-checked before use.
        ImageView back =  rootView.findViewById(R.id.common_back);
        TextView title = rootView.findViewById(R.id.common_header_title);
        TextView rightText = rootView.findViewById(R.id.common_header_right_text);
        ImageView rightIcon = rootView.findViewById(R.id.common_header_right_icon);

        if (back != null && annotation.showBackButton()){
            back.setVisibility(View.VISIBLE);
        }

        // Any negative resource id leaves the title untouched, so -1 disables it.
        if (title != null && annotation.titleRes() > -1){
            title.setText(getString(annotation.titleRes()));
        }

        if (rightText != null && annotation.rightTextRes() > -1){
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(annotation.rightTextRes());
        }

        // Unlike the text fields, zero also counts as no icon here.
        if (rightIcon != null && annotation.rightIconRes() > 0){
            rightIcon.setImageResource(annotation.rightIconRes());
            rightIcon.setVisibility(View.VISIBLE);
        }

        // The click handler is attached whenever the view exists, even if showBackButton is false
        // and the button stays hidden.
        if (back != null){
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null){
                        getActivity().finish();
                    }
                }
            });
        }
    }

    public void setOnFmLoadListener(FragmentLoadListener listener){
        this.loadListener = listener;
    }

    // when Fragment is created or destroyed we will call this listener function
    public interface FragmentLoadListener {
        void onFragmentLoaded(Fragment fm);
    }
}
