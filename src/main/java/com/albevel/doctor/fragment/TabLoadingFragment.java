/*
 * Placeholder for a tab that shows a loading view and then adds the real content fragment as a
 * child in container_id. newInstance stores the content class name, a first_tab flag and an
 * optional nested bundle as arguments. The first tab hides the loading view and adds its content
 * at once; other tabs keep the loading view until fadeOut runs a 250 ms alpha animation whose end
 * adds the content with fade animations and hides the loading view.
 */
package com.albevel.doctor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.albevel.doctor.R;

/**
 *  tab loading fragment
 */
public class TabLoadingFragment extends Fragment implements Animation.AnimationListener {

    /**
     * Set in onCreateView; while null, fadeOut does nothing.
     */
    private View loadingView;
    private Fragment contentFragment;

    public static TabLoadingFragment newInstance(Class<? extends Fragment> content, boolean isShow) {
        return newInstance(content, null, isShow);
    }

    public static TabLoadingFragment newInstance(Class<? extends Fragment> content, Bundle bundle, boolean isShow) {

        TabLoadingFragment fragment = new TabLoadingFragment();

        // Capacity hint for the arguments bundle: two entries, or three when a nested bundle is
        // added.
        int size = 2;
        size = bundle == null ? size : ++size;

        Bundle args = new Bundle(size);
        args.putString("name", content.getName());
        args.putBoolean("first_tab", isShow);

        if (bundle != null) {
            args.putBundle("bundle", bundle);
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.layout_loading_fragment, null);
        this.loadingView = mView.findViewById(R.id.loading_layout_id);

        // Missing flag counts as not the first tab, so the loading view stays until fadeOut.
        boolean firstTab = getArguments().getBoolean("first_tab", false);

        if (firstTab) {
            if (this.loadingView.getVisibility() != View.GONE) {
                this.loadingView.setVisibility(View.GONE);
            }
            // No fade for the first tab, since it has nothing to fade from.
            showContent(false);
        }

        return mView;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        // Content is added before the loading view is hidden.
        showContent(true);
        this.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    public void fadeOut() {

        // A view already gone has faded before, so repeated calls after the end do nothing.
        if (this.loadingView != null && this.loadingView.getVisibility() != View.GONE) {
            AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
            animation.setDuration(250L);
            animation.setRepeatCount(0);
            animation.setAnimationListener(this);
            this.loadingView.startAnimation(animation);
        }

    }

    private void showContent(boolean fadeIn) {

        // The activity serves as context for instantiating the content fragment.
        Fragment fragment = getContentFragment(getActivity());

        // Prevents a second add when showContent runs again, such as after a recreated first-tab
        // view.
        if (!fragment.isAdded()) {

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            if (fadeIn) {
                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            }

            transaction.add(R.id.container_id, fragment, null);
            transaction.commit();
        }
    }

    /**
     * Built lazily and cached; a content fragment that the child manager restored (after a
     * configuration change) is taken instead. It throws IllegalArgumentException when no class
     * name was stored, and the nested bundle becomes its arguments, or null when none was given.
     */
    public Fragment getContentFragment(Context context) {

        if (contentFragment == null) {
            contentFragment = getChildFragmentManager().findFragmentById(R.id.container_id);
        }
        if (contentFragment == null) {
            String name = getArguments().getString("name", "");
            if (TextUtils.isEmpty(name)) {
                throw new IllegalArgumentException("empty content fragment! ");
            }

            Bundle bundle = getArguments();

            contentFragment = Fragment.instantiate(context, name, bundle == null ? null : bundle.getBundle("bundle"));
        }

        return contentFragment;
    }
}
