package com.albevel.doctor.imageLoader;

import android.widget.ImageView;

/**
 * The app's one image loader. It holds the one GlideImageLoader and hands every call to it under
 * the names the screens use: display/displayImage load a url, loadImage/loadWithPlaceholder show
 * a drawable while the url loads.
 */
public class AppImageLoader {

    private static final AppImageLoader INSTANCE = new AppImageLoader();

    private ImageDisplayer displayer = new GlideImageLoader();

    public static AppImageLoader getInstance() {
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
