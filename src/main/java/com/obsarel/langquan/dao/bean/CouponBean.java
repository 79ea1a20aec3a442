package com.obsarel.langquan.dao.bean;

/**
 * Coupon of api/user/couponList.
 */
public class CouponBean {
}
