/*
 * Lazily builds one Retrofit with a default OkHttpClient and the RxJava2 adapter, shared by every
 * download API it creates. No converter factory is added, so only Retrofit's built-in ResponseBody
 * conversion is available to those interfaces.
 */
package com.obsarel.langquan.download.core;

import io.reactivex.disposables.Disposable;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 下载用的Retrofit：接口方法用 @Url 传完整地址，所以这里的 baseUrl 只是占位
 */
public class RetrofitFactory {
    private static final String BASE_URL = "http://localhost/";
    private static Retrofit retrofit;

    /**
     * synchronized so that two threads calling create at the same time cannot build two instances.
     */
    private static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(new OkHttpClient())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static <T> T create(Class<T> service) {
        return getRetrofit().create(service);
    }

    /**
     * 取消下载；d 为null（还没开始下载）或已取消时不做任何事
     */
    public static void cancel(Disposable d) {
        if (d != null && !d.isDisposed()) {
            d.dispose();
        }
    }
}
