/*
 * Builds OkHttp request bodies carrying JSON text with the content type in TYPE. The array
 * overload builds a map and calls the map overload, which serializes it with org.json and hands
 * the text to the string overload; the list overload does the same through a JSONArray. The string
 * overload parses the text again as an object or array before wrapping it, so malformed text fails
 * with IllegalArgumentException before any body is built. getJsonStr returns the array text alone
 * and tolerates an empty list.
 */
package com.obsarel.langquan.support.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 构建网络请求body的工具类
 */
public class ReqUtil {
    /**
     * Parsed with MediaType.parse for every body built here.
     */
    public static final String TYPE = "application/json; charset=utf-8";

    /**
     * 从参数数组和值数组得到请求body
     *
     * @param params    参数数组
     * @param vals      值数组
     * @param isEncrypt 是否加密（当前未使用）
     */
    public static RequestBody getBody(String[] params, String[] vals,
                                      boolean isEncrypt) {
        // Both arrays must be non-null and of equal length; either check throws before any entry
        // is added.
        if (params == null || vals == null) {
            throw new NullPointerException("参数数组和值的数组不能为空!");
        }
        if (params.length != vals.length) {
            throw new IllegalArgumentException("参数数组大小和值的数组大小必须一样!");
        }
        int length = params.length;
        // A HashMap neither keeps the params order in the JSON nor keeps duplicates: params
        // {"a","a"} with vals {"1","2"} gives {"a":"2"}.
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < length; i++) {
            map.put(params[i], vals[i]);
        }
        return getBody(map, isEncrypt);
    }

    /**
     * 将map转化为json字符串的请求body
     *
     * @param map       请求参数
     * @param isEncrypt 是否加密（当前未使用）
     */
    public static RequestBody getBody(Map map,
                                      boolean isEncrypt) {
        // A null or empty map throws NullPointerException, so an empty JSON object cannot be sent
        // through this overload.
        if (map == null || map.size() <= 0) {
            throw new NullPointerException("map不能为空!");
        }
        //产生json字符串
        JSONObject object = new JSONObject(map);
        Logg.i("httpParam: " + object.toString());
        //获取请求的body
        return getBody(object.toString(), isEncrypt, false);
    }

    /**
     * 将list序列化为jsonArray字符串的请求body
     *
     * @param list      将要序列化为jsArray的list对象
     * @param isEncrypt 是否加密（当前未使用）
     */
    public static RequestBody getBody(List list, boolean isEncrypt) {
        // An empty list likewise throws rather than producing "[]"; getJsonStr is the method that
        // returns "[]" for it.
        if (list == null || list.size() <= 0) {
            throw new NullPointerException("list不能为空!");
        }
        //产生jsonArr字符串
        JSONArray jsonArray = new JSONArray(list);
        Logg.i("httpParam: " + jsonArray.toString());
        //获取请求的body
        return getBody(jsonArray.toString(), isEncrypt, true);
    }



    /**
     * 根据已经生成的字符串获取网络请求用的body
     *
     * @param jsonStr    json的字符串
     * @param isEncrypt  是否加密（当前未使用）
     * @param isJsonArray 是否是json数组格式
     */
    public static RequestBody getBody(String jsonStr, boolean isEncrypt,
                                      boolean isJsonArray) {
        // Null or empty text is rejected before any parsing.
        if (TextUtils.isEmpty(jsonStr)) {
            throw new IllegalArgumentException("json字符串不能为空");
        }

        // The parsed result is discarded; parsing only checks that the text has the shape
        // isJsonArray names, so an array string passed with false fails here, and the
        // JSONException becomes IllegalArgumentException.
        if (isJsonArray) {//jsonArray格式进行校验
            try {
                JSONArray jsonArray = new JSONArray(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
                throw new IllegalArgumentException("jsonArray字符串格式有误!");
            }
        } else {//jsonObject格式校验
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
                throw new IllegalArgumentException("jsonObject字符串格式有误!");
            }
        }

        if (!isEncrypt) {
            return FormBody.create(MediaType.parse(TYPE), jsonStr);
        } else {

            return FormBody.create(MediaType.parse(TYPE), jsonStr);
        }
    }

    //将list转化为jsonArray字符串，空list返回"[]"
    public static String getJsonStr(List list) {
        String jsonStr = "[]";
        // Null or empty input returns "[]" without logging or parsing.
        if (list == null || list.size() <= 0) {
            return jsonStr;
        }
        //产生jsonArr字符串
        JSONArray jsonArray = new JSONArray(list);
        Logg.i("httpParam: " + jsonArray.toString());
        jsonStr = jsonArray.toString();
        //校验jsonArray格式
        try {
            // Only a check: a JSONException is rethrown as IllegalArgumentException, otherwise the
            // text from toString is returned.
            JSONArray jsonArray1 = new JSONArray(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("jsonArray字符串格式有误!");
        }
        return jsonStr;
    }

}
