/*
 * Carries the per-order totals, payment and refund state, and shipping details shown under an
 * order's product rows in the order list. OrderInfo extends it, so each order object is also its
 * own footer row. Fields are only read here and never set.
 */
package com.obsarel.langquan.dao.bean;

/**
 * Footer row of an order in the order list. have_paid: 0 = unpaid; status (unpaid): 1 = open,
 * 0 = cancelled. deliver_mobile and phone are read as int by the tracking screen.
 */
public class OrderBottomBean {
    private String order_id;
    private String out_trade_no;
    /**
     * The price arrives as text and is kept as text, so any arithmetic on it must parse it first.
     */
    private String total_price;
    private int total_num;
    private int have_paid;
    /**
     * Read this together with have_paid: the open and cancelled codes apply only while the order
     * is unpaid.
     */
    private int status;
    private String refund_status_text;
    private int order_product_id;
    private String express_name;
    private String express_number;
    private int deliver_mobile;
    private int phone;

    public String getOrder_id() {
        return order_id;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getTotal_price() {
        return total_price;
    }

    public int getTotal_num() {
        return total_num;
    }

    public int getHave_paid() {
        return have_paid;
    }

    public int getStatus() {
        return status;
    }

    public String getRefund_status_text() {
        return refund_status_text;
    }

    public int getOrder_product_id() {
        return order_product_id;
    }

    public String getExpress_name() {
        return express_name;
    }

    public String getExpress_number() {
        return express_number;
    }

    public int getDeliver_mobile() {
        return deliver_mobile;
    }

    public int getPhone() {
        return phone;
    }
}
