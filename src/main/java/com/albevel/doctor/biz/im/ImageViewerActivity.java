/*
 * Shows a list of image paths passed in the launching Intent, opening at a given index. The static
 * builders pack the index under "position" and the list under "paths". initView reads both back
 * and builds an ImageViewAdapter, which binds itself to the pager, and then jumps to the start
 * page. The back icon and a tap on any photo both close the screen.
 */
package com.albevel.doctor.biz.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.albevel.doctor.R;
import com.albevel.doctor.activity.BaseToolbarActivity;
import com.albevel.doctor.annotation.ToolbarConfig;
import com.albevel.doctor.widget.HackyViewPager;

import java.util.ArrayList;

@ToolbarConfig
public class ImageViewerActivity extends BaseToolbarActivity implements ViewPager.OnPageChangeListener {

    private HackyViewPager viewPager;
    private ImageViewAdapter adapter;

    public static Intent newIntentForPath(Context context, String path, ArrayList<String> paths) {
        // indexOf gives -1 when the path is not in the list, and initView turns a negative
        // position into page 0. For example, "b" in ["a","b"] opens page 1.
        int position = paths.indexOf(path);
        return newIntent(context, position, paths);
    }

    public static Intent newIntent(Context context, int position, ArrayList<String> paths) {
        Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putExtra("position", position);
        intent.putStringArrayListExtra("paths", paths);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        viewPager = findViewById(R.id.image_view_pager);
        int position = getIntent().getIntExtra("position", 0);
        paths = getIntent().getStringArrayListExtra("paths");
        // Returns before the adapter is built and before the back icon's click handler is set.
        if (paths == null || paths.isEmpty()) {
            return;
        }

        // The adapter calls setAdapter on the pager itself, so pages exist only after this line
        // and setCurrentItem has to follow it.
        adapter = new ImageViewAdapter(this, viewPager, paths);
        // Passing false jumps straight to the page without the scroll animation.
        viewPager.setCurrentItem(position < 0 ? 0 : position, false);
        viewPager.addOnPageChangeListener(this);
        ImageView ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private ArrayList<String> paths;


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
