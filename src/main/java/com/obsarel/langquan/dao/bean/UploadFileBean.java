package com.obsarel.langquan.dao.bean;

/**
 * Reply of api/common/upload: the address of the stored file.
 */
public class UploadFileBean {
    /**
     * Null if the upload reply has no url key.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
