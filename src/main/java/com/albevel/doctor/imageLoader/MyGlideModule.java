/*
 * Glide configuration that sizes both the memory cache and the bitmap pool from the heap limit,
 * leaving components at their defaults.
 */
package com.albevel.doctor.imageLoader;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;

public class MyGlideModule implements com.bumptech.glide.module.GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        long maxMemory = Runtime.getRuntime().maxMemory();
        // The cast applies before the division, for example a 268435456-byte limit gives 33554432
        // bytes, one eighth.
        int maxSize = (int) maxMemory / 8;
        // 自定义内存缓存大小
        builder.setMemoryCache(new LruResourceCache(maxSize));
        // Same size as the memory cache, so together they may hold a quarter of the heap.
        builder.setBitmapPool(new LruBitmapPool(maxSize));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
