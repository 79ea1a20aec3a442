/*
 * Caches JHApiService in the same way, but keyed on langquan.express. When that property is unset
 * it also falls back to APIRetrofit.DEFAULT_URL.
 */
package com.obsarel.langquan.dao.http;

/**
 * 快递查询服务 JHApiService 的单例。它的地址是系统属性 "langquan.express" 设置的。
 */
public class JHApiRetrofit {
    private static JHApiService service;
    private static String serviceUrl;

    public static synchronized JHApiService getDefault() {
        String url = APIRetrofit.baseUrl("langquan.express");
        if (service == null || !url.equals(serviceUrl)) {
            service = APIRetrofit.create(url, JHApiService.class);
            serviceUrl = url;
        }
        return service;
    }
}
