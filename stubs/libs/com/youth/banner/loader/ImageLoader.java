/*
 * Stand-in for Banner 1.x (com.youth.banner.loader.ImageLoader): the ImageView-based loader the
 * app extends; subclasses put the image of one banner item into the given ImageView.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {

    @Override
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
