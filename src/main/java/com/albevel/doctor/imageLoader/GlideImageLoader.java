/*
 * Implements ImageDisplayer on top of Glide, with both load methods sending the URL into the given
 * ImageView through one shared request listener and source-level disk caching. The listener only
 * logs request failures and successes while debugEnabled is true, and it never consumes the
 * result. A null target returns before any request is built, since the Glide request is tied to
 * the target's context.
 */
package com.albevel.doctor.imageLoader;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.albevel.doctor.util.LogUtil;

import java.util.Locale;

public class GlideImageLoader implements ImageDisplayer {
    /**
     * Gates the logging in requestListener and starts false.
     */
    private boolean debugEnabled = false;
    /**
     * One instance is attached to every request this loader makes.
     */
    private RequestListener requestListener = new RequestListener() {
        @Override
        public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
            if(debugEnabled)
                LogUtil.logError(String.format(Locale.CHINA, "onException(%s, %s, %s, %s)"
                        , e, model, target, isFirstResource), e);
            // Returning false leaves failure handling to Glide, so the target still gets its usual
            // failure treatment.
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
            if(debugEnabled)
                LogUtil.logDebug(String.format(Locale.CHINA, "onResourceReady(%s, %s, %s, %s, %s)"
                        , resource, model, target, isFromMemoryCache, isFirstResource));
            // Returning false lets Glide deliver the image to the target as normal.
            return false;
        }
    };

    @Override
    public void load(String url, ImageView target) {
        if (target == null) return;
        Glide.with(target.getContext())
                .load(url).listener(requestListener)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(target);
    }

    @Override
    public void loadWithPlaceholder(String url, int placeHolderResourceId, ImageView target) {
        if (target == null) return;
        Glide.with(target.getContext()).load(url)
                .listener(requestListener)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(placeHolderResourceId).into(target);
    }
}
