/*
 * Pages through a list of image paths in a ViewPager, showing one PhotoView per path. The
 * constructor copies the paths and creates every PhotoView up front. It then attaches itself to
 * the pager and sets how many neighbouring pages stay alive. instantiateItem hands back the
 * pre-built view for a position, adds it to the container and starts loading its image, while
 * destroyItem only detaches it. Tapping any photo finishes the hosting Activity when the context
 * is one.
 */
package com.albevel.doctor.biz.im;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.albevel.doctor.imageLoader.AppImageLoader;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewAdapter extends PagerAdapter implements PhotoViewAttacher.OnPhotoTapListener {

    private Context context;
    private  ViewPager viewPager;


    /**
     * This is the adapter's own copy of the caller's list, so later additions to or removals from
     * the caller's list do not change the page count.
     */
    private List<String> paths = new ArrayList<String>();

    /**
     * Kept index for index with paths and never rebuilt, so the same PhotoView object is returned
     * every time that position is shown again.
     */
    private List<View> photoViews;

    public ImageViewAdapter(Context context, ViewPager viewPager, List<String> paths, int limit) {
        this.context = context;
        this.viewPager = viewPager;
        this.paths.addAll(paths);
        photoViews = new ArrayList<>(this.paths.size());
        for (int i = 0; i < this.paths.size(); i++) {
            PhotoView photoView = new PhotoView(context);
            photoViews.add(photoView);
        }
        this.viewPager.setAdapter(this);
        viewPager.setOffscreenPageLimit(limit);

    }

    public ImageViewAdapter(Context context, ViewPager viewPager, List<String> paths) {
        // By default up to nine pages on each side of the current page stay attached.
        this(context, viewPager, paths, 9);
    }

    @Override
    public int getCount() {
        return paths == null ? 0 : paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return (view == o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView view = (PhotoView) photoViews.get(position);
        container.addView(photoViews.get(position));
        view.setOnPhotoTapListener(this);
        String path = paths.get(position);
        if (!TextUtils.isEmpty(path)) {
            if(path.startsWith("/")){
                //本地图片
                AppImageLoader.getInstance().displayImage("file://"+path,view);
            }else {
                AppImageLoader.getInstance().displayImage(paths.get(position), view);
            }
        }
        return view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is only detached from the pager. It stays in photoViews for the next
        // instantiateItem of this position.
        container.removeView(photoViews.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        if(context instanceof Activity){
            Activity activity = (Activity) context;
            activity.finish();
        }

    }
}
