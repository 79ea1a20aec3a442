/*
 * Maps code strings from server data to Chinese display labels for order status, institution type,
 * points-record type and payment method, and turns image paths into full URLs. Each mapper
 * compares with TextUtils.equals, so a null or unmatched code, even " 1" with a space, falls
 * through to its unknown label instead of throwing.
 */
package com.obsarel.langquan.support.util;

import android.text.TextUtils;

/**
 * 详情转化工具类
 */
public class PeUtil {
    //转化订单状态
    public static String getOrderStatus(String result) {
        // Order codes run from "1" to "8"; for example "6" yields the in-transit label and "9" the
        // unknown-status label.
        if (TextUtils.equals("1", result)) {
            return "待付款";
        } else if (TextUtils.equals("2", result)) {
            return "退款中";
        } else if (TextUtils.equals("3", result)) {
            return "订单取消";
        } else if (TextUtils.equals("4", result)) {
            return "已退款";
        } else if (TextUtils.equals("5", result)) {
            return "未接单";
        } else if (TextUtils.equals("6", result)) {
            return "运输中";
        } else if (TextUtils.equals("7", result)) {
            return "检验中";
        } else if (TextUtils.equals("8", result)) {
            return "已出报告";
        } else {
            return "未知状态";
        }
    }
    //转化机构类型
    public static String getAgentTypeName(String type) {
        if (TextUtils.equals("1", type)) {
            return "综合性医院";
        } else if (TextUtils.equals("2", type)) {
            return "社区卫生服务中心";
        } else if (TextUtils.equals("3", type)) {
            return "门诊部/诊所/卫生所/医务室/村卫生室";
        } else if (TextUtils.equals("4", type)) {
            return "采供血机构";
        } else {
            return "未知机构类型";
        }
    }
    //转化积分类型
    public static String getScoreStatus(String status) {
        // Unlike the other mappers, points types start at "0", so "0" means order payment and "4"
        // is already unknown.
        if (TextUtils.equals("0", status)) {
            return "订单付款";
        } else if (TextUtils.equals("1", status)) {
            return "退款";
        } else if (TextUtils.equals("2", status)) {
            return "商城下单";
        } else if (TextUtils.equals("3", status)) {
            return "商城取消支付";
        } else {
            return "未知类型";
        }
    }
    //转化代理账户流水的支付方式
    public static String getAgentFlowType(String res) {
        if (TextUtils.equals("1", res)) {
            return "微信";
        } else if (TextUtils.equals("2", res)) {
            return "支付宝";
        } else if (TextUtils.equals("3", res)) {
            return "银联支付";
        } else if (TextUtils.equals("4", res)) {
            return "余额支付";
        }
        return "未知类型";
    }
    //处理返回图片url，相对路径补全为上传目录地址
    public static String getImageUrl(String img) {
        // Any value starting with "http", including "https", is returned as is; anything else,
        // such as "a/b.jpg", is appended to the fixed upload base address. A null img throws
        // NullPointerException here.
        if (img.startsWith("http")) {
            return img;
        } else {
            return "https://files.example/uploads/" + img;
        }
    }

}
