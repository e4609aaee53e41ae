package com.albevel.doctor.imageLoader;

import android.widget.ImageView;

import com.bumptech.glide.f.b.j;
import com.bumptech.glide.i;
import com.albevel.doctor.util.LogUtil;

import java.util.Locale;

/**
 * ImageDisplayer backed by Glide. Both methods return silently when the target is null.
 */
public class GlideImageLoader implements ImageDisplayer {
    private boolean debugEnabled = false;
    /**
     * Logs only when debugEnabled is true.
     */
    private com.bumptech.glide.f.d requestListener = new com.bumptech.glide.f.d() {
        @Override
        public boolean a(Exception e, Object model, j target, boolean isFirstResource) {
            if(debugEnabled)
                LogUtil.logError(String.format(Locale.CHINA, "onException(%s, %s, %s, %s)"
                        , e, model, target, isFirstResource), e);
            // Returning false lets Glide carry on with its own handling, so the target still gets
            // the error or the resource.
            return false;
        }

        @Override
        public boolean a(Object resource, Object model, j target, boolean isFromMemoryCache, boolean isFirstResource) {
            if(debugEnabled)
                LogUtil.logDebug(String.format(Locale.CHINA, "onResourceReady(%s, %s, %s, %s, %s)"
                        , resource, model, target, isFromMemoryCache, isFirstResource));
            return false;
        }
    };

    @Override
    public void load(String url, ImageView target) {
        // The Glide context comes from the target, so a null target can't be loaded.
        if (target == null) return;
        i.b(target.getContext())
                .a(url).a(requestListener)
                .a(com.bumptech.glide.load.b.b_2.SOURCE)
                .a(target);
    }

    @Override
    public void loadWithPlaceholder(String url, int placeHolderResourceId, ImageView target) {
        if (target == null) return;
        i.b(target.getContext()).a(url)
                .a(requestListener)
                .a(com.bumptech.glide.load.b.b_2.SOURCE)
                .a(placeHolderResourceId).a(target);
    }
}
