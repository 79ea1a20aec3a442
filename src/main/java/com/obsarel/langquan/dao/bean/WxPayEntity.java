package com.obsarel.langquan.dao.bean;

/**
 * Reply of addons/unishop/pay/unify: the WeChat Pay request parameters.
 */
public class WxPayEntity {
}
