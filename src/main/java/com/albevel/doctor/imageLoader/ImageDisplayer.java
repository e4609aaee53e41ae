/*
 * Contract for loading an image URL into an ImageView, optionally with a placeholder resource.
 */
package com.albevel.doctor.imageLoader;

import android.widget.ImageView;

public interface ImageDisplayer {
    void load(String url, ImageView target);

    void loadWithPlaceholder(String url, int placeHolderResourceId, ImageView target);
}
