package com.obsarel.langquan.dao.bean;

/**
 * Uploaded image of api/upload.
 */
public class ImageUrl {
}
