/*
 * Builds, once per process, the Retrofit instance that ApiService calls run through. It sets up an
 * OkHttp client with a disk cache, 45-second timeouts and optional body logging, plus Gson
 * conversion with the app's shared Gson and RxJava 2 call adapters, all rooted at
 * AppConfig.apiUrl.
 */
package com.albevel.doctor.network;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import com.albevel.doctor.app.AppConfig;
import com.albevel.doctor.app.AppManager;
import com.albevel.doctor.util.JsonUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class RetrofitClient {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed client to
     * other threads.
     */
    public static volatile RetrofitClient instance;
    public Retrofit retrofit;
    private Cache httpCache;

    private RetrofitClient() {
        File cacheDir = new File(AppManager.getInstance().getCacheDir(), "HttpCache");
        // 100 * 1024 * 1024 = 104,857,600 bytes, kept in a HttpCache folder under the app's cache
        // directory.
        httpCache = new Cache(cacheDir, 100 * 1024 * 1024);
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY logs full request and response bodies in debug mode; NONE logs nothing otherwise.
        interceptor.setLevel(AppConfig.debugMode ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder()
                .connectTimeout(45, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)
                .writeTimeout(45, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .cache(httpCache)
                .addInterceptor(interceptor);

        // Retrofit requires the base URL to end in '/', and relative paths such as "order/list"
        // are resolved against it. In debug mode validateEagerly checks every ApiService method's
        // annotations when the service is created rather than on first call.
        retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(JsonUtil.getInstance().getGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okBuilder.build())
                .baseUrl(AppConfig.apiUrl)
                .validateEagerly(AppConfig.debugMode)
                .build();
    }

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
