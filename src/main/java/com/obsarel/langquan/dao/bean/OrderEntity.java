package com.obsarel.langquan.dao.bean;

/**
 * Reply of addons/unishop/order/submit: the new order's id, which the payment calls take.
 */
public class OrderEntity {
    /**
     * A String; pass it to the payment calls unchanged.
     */
    private String order_id;

    public String getOrder_id() {
        return order_id;
    }
}
