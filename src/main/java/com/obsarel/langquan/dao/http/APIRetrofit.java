/*
 * Builds and caches the main ApiService. getDefault rereads the langquan.api system property on
 * every call and rebuilds the service only when the address differs from the cached one, so a
 * changed property takes effect on the next call. create is shared with APIRetrofit2 and
 * JHApiRetrofit.
 */
package com.obsarel.langquan.dao.http;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求入口：ApiService 的单例。服务器地址是一个设置，系统属性 "langquan.api" 可以改它。
 */
public class APIRetrofit {
    public static final String DEFAULT_URL = "http://127.0.0.1:8765/";

    private static ApiService service;
    private static String serviceUrl;

    public static synchronized ApiService getDefault() {
        String url = baseUrl("langquan.api");
        if (service == null || !url.equals(serviceUrl)) {
            service = create(url, ApiService.class);
            serviceUrl = url;
        }
        return service;
    }

    /**
     * Retrofit rejects a base URL that does not end in a slash, so a value set through the
     * property needs a trailing slash.
     */
    static String baseUrl(String property) {
        return System.getProperty(property, DEFAULT_URL);
    }

    static <T> T create(String baseUrl, Class<T> type) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        // Each service built here gets its own OkHttpClient, with a 15 s connect timeout and a 30
        // s read timeout.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                // Call.enqueue 的回调在主线程，与设备上一致
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(type);
    }
}
