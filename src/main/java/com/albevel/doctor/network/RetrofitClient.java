package com.albevel.doctor.network;

import c.a.a.h;
import c.n;

import com.albevel.doctor.app.AppConfig;
import com.albevel.doctor.app.AppManager;
import com.albevel.doctor.util.JsonUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class RetrofitClient {

    public static RetrofitClient instance;
    public n retrofit;
    private Cache httpCache;

    private RetrofitClient() {
        // AppManager must already be set up before the first getInstance, because the cache
        // directory comes from it.
        File cacheDir = new File(AppManager.getInstance().getCacheDir(), "HttpCache");
        // 100 * 1024 * 1024 = 104,857,600 bytes, the cap on the HttpCache directory.
        httpCache = new Cache(cacheDir, 100 * 1024 * 1024);
        LoggingInterceptor interceptor = new LoggingInterceptor();
        // Bodies are logged only in debug mode; otherwise this interceptor logs nothing.
        interceptor.setLevel(AppConfig.debugMode ? LoggingInterceptor.Level.BODY : LoggingInterceptor.Level.NONE);
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder()
                .a(45, TimeUnit.SECONDS)
                .b(45, TimeUnit.SECONDS)
                .c(45, TimeUnit.SECONDS)
                .a(true)
                .cache(httpCache)
                .a(interceptor);

        retrofit = new n.a_2()
                .a(c.b.a.a_2.a(JsonUtil.getInstance().getGson()))
                .a(h.a())
                .a(okBuilder.a())
                .a("https://api.consult.example/")
                .a(AppConfig.debugMode)
                .a();
    }

    /**
     * Double-checked so concurrent first callers build only one client and one cache.
     */
    public static RetrofitClient getInstance() {
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                if (instance == null) {
                    instance = new RetrofitClient();
                }
            }
        }
        return instance;
    }

}
