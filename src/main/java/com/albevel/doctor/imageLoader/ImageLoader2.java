package com.albevel.doctor.imageLoader;

import android.widget.ImageView;

/**
 * The app's one image loader. It holds the one GlideImageLoader and hands every call to it under
 * the names the screens use: display/displayImage load a url, loadImage/loadWithPlaceholder show
 * a drawable while the url loads.
 */
public class ImageLoader2 {

    private static final ImageLoader2 INSTANCE = new ImageLoader2();

    private ImageDisplayer displayer = new GlideImageLoader();

    public static ImageLoader2 getInstance() {
        return INSTANCE;
    }

    public void displayImage(String url, ImageView target) {
        displayer.load(url, target);
    }

    public void display(String url, ImageView target) {
        displayer.load(url, target);
    }

    public void display(String url, int placeHolderResourceId, ImageView target) {
        displayer.loadWithPlaceholder(url, placeHolderResourceId, target);
    }

    public void loadImage(String url, int placeHolderResourceId, ImageView target) {
        displayer.loadWithPlaceholder(url, placeHolderResourceId, target);
    }

    public void loadWithPlaceholder(String url, int placeHolderResourceId, ImageView target) {
        displayer.loadWithPlaceholder(url, placeHolderResourceId, target);
    }
}
