/*
 * Builds OkHttp multipart parts for the Retrofit uploads, either plain text form parts or image
 * file parts.
 */
package com.obsarel.langquan.dao.http;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RetrofitUtils {


    public static MultipartBody.Part createPart(String name, String value) {
        return MultipartBody.Part.createFormData(name, value);
    }

    public static MultipartBody.Part createImagePart(String name, File file) {
        // Every file is labelled image/png whatever its real format, and the part's filename is
        // the file's own name.
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/png"), file);
        return MultipartBody.Part.createFormData(name, file.getName(), requestFile);
    }

    public static MultipartBody.Part createImagePart(String name, String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return null;
        }
        return createImagePart(name, new File(filePath));
    }


}
