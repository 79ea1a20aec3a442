package com.obsarel.langquan.dao.bean;

/**
 * WeChat user info.
 */
public class WxUserInfo1 {
}
