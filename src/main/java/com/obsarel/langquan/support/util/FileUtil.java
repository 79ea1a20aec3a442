/*
 * Helpers for local files. Two string routines cut an extension out of a path or a file name out
 * of a URL, and a third streams an OkHttp response body into a file and returns it. They share no
 * state.
 */
package com.obsarel.langquan.support.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * 文件工具类：保存下载的文件、取文件名和扩展名
 */
public class FileUtil {

    /**
     * 取文件的扩展名（不带点），如 "/a/b.pdf" 返回 "pdf"；没有扩展名时返回 ""
     */
    public static String getFileType(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        // A dot before the last slash belongs to a directory, so "/a.b/c" gives "". A trailing dot
        // also gives "", and "x.tar.gz" gives "gz".
        if (dot < 0 || dot < slash) {
            return "";
        }
        return path.substring(dot + 1);
    }

    /**
     * 从下载地址取文件名：最后一个 "/" 之后、"?" 或 "#" 之前的部分，
     * 如 "http://host/uploads/a.pdf?x=1" 返回 "a.pdf"
     */
    public static String getFileNameFromUrl(String url) {
        // Unlike getFileType, url must not be null here. A URL ending in "/" yields "".
        String name = url;
        int end = name.indexOf('?');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        end = name.indexOf('#');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /**
     * 把响应体写入 dirPath 目录下的 fileName 文件（目录不存在时创建，已有同名文件时覆盖）
     *
     * @return 写好的文件，写入失败返回null
     */
    public static File writeResponseBodyToDisk(String dirPath, ResponseBody body, String fileName) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            // The result of mkdirs is not checked; if the directory is still missing, opening the
            // stream throws and the method returns null.
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        InputStream is = null;
        OutputStream os = null;
        try {
            is = body.byteStream();
            os = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
