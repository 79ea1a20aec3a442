/*
 * Reads an image file fully into memory and returns it as one line of Base64 text, or null if
 * reading fails.
 */
package com.obsarel.langquan.support.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base64编码工具
 */
public class Base64Util {

    /**
     * 把图片文件的内容编码为不换行的Base64字符串，读取失败返回null
     *
     * @param path 图片文件路径
     */
    public static String imageToBase64(String path) {
        InputStream is = null;
        try {
            is = new FileInputStream(path);
            // The whole file is buffered before encoding, so memory use is about the file size
            // plus a third more for the encoded text.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // NO_WRAP leaves out the line breaks that the default flag puts in every 76
            // characters.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
