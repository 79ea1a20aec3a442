/*
 * Uses the same caching rule as APIRetrofit.getDefault, but for ApiService2 with its own cached
 * instance, so the two services are rebuilt separately when langquan.api changes.
 */
package com.obsarel.langquan.dao.http;

/**
 * ApiService2 的单例，与 APIRetrofit 同一个服务器（系统属性 "langquan.api"）。
 */
public class APIRetrofit2 {
    private static ApiService2 service;
    private static String serviceUrl;

    public static synchronized ApiService2 getDefault() {
        String url = APIRetrofit.baseUrl("langquan.api");
        if (service == null || !url.equals(serviceUrl)) {
            service = APIRetrofit.create(url, ApiService2.class);
            serviceUrl = url;
        }
        return service;
    }
}
