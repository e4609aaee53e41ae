package com.albevel.doctor.imageLoader;

import android.content.Context;

import com.bumptech.glide.i;
import com.bumptech.glide.j;
import com.bumptech.glide.load.b.a.f;
import com.bumptech.glide.load.b.b.g;

public class MyGlideModule implements com.bumptech.glide.d.a_2 {
    @Override
    public void a(Context context, j builder) {
        long maxMemory = Runtime.getRuntime().maxMemory();
        // One eighth of the heap limit. For example, a 256 MB limit gives 33554432 bytes, and the
        // same size is passed to both builder calls below.
        int maxSize = (int) maxMemory / 8;
        // 自定义内存缓存大小
        builder.a(new g(maxSize));
        builder.a(new f(maxSize));
    }

    /**
     * Left empty, so nothing further is set up here.
     */
    @Override
    public void a(Context context, i glide) {
    }
}
