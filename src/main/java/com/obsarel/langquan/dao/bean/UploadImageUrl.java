/*
 * Holds the url returned after a Base64 image upload.
 */
package com.obsarel.langquan.dao.bean;

/**
 * Reply of api/upload/uploadBase64.
 */
public class UploadImageUrl {
    private String url;

    public String getUrl() {
        return url;
    }
}
