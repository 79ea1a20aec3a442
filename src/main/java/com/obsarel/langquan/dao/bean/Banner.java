package com.obsarel.langquan.dao.bean;

/**
 * Banner of api/index/getBannerList. An empty ad_url makes the banner not clickable.
 */
public class Banner {
    private String ad_image;
    /**
     * No setters; values come only from the parsed reply.
     */
    private String ad_url;

    public String getAd_image() {
        return ad_image;
    }

    public String getAd_url() {
        return ad_url;
    }
}
