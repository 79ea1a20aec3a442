/*
 * Read-only delivery option: a numeric id and a display name.
 */
package com.obsarel.langquan.dao.bean;

/**
 * Delivery option of addons/unishop/order/getDelivery.
 */
public class DeliveryEntity {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
