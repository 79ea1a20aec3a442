package com.obsarel.langquan.dao.bean;

/**
 * Coupon of api/user/couponList: money off an order of at least full_money, usable until end_time.
 */
public class CouponBean {
    private String name;
    /**
     * Amounts are strings; compare them as numbers, since as text "100" sorts before "20".
     */
    private String money;
    private String full_money;
    private String end_time;

    public String getName() {
        return name;
    }

    public String getMoney() {
        return money;
    }

    public String getFull_money() {
        return full_money;
    }

    public String getEnd_time() {
        return end_time;
    }
}
