package com.obsarel.langquan.dao.bean;

/**
 * Reply of api/common/upload.
 */
public class UploadFileBean {
}
