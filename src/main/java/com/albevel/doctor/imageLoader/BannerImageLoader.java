/*
 * Plugs the banner library's image hook into the app's shared loader, loading each BannerData item
 * from its URL with its local resource as placeholder.
 */
package com.albevel.doctor.imageLoader;

import android.content.Context;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;
import com.albevel.doctor.model.home.BannerData;

public class BannerImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // Any other path type is ignored, leaving the ImageView untouched.
        if (path instanceof BannerData) {
            String url = ((BannerData) path).getImgUrl();
            int resource = ((BannerData) path).getLocalRes();
            AppImageLoader.getInstance().loadWithPlaceholder(url, resource, imageView);
        }
    }
}
