package com.obsarel.langquan.dao.bean;

/**
 * Freight quote of addons/unishop/order/getDeliveryPrice.
 */
public class FreightPrice {
    /**
     * A missing price reads 0, the same as free freight.
     */
    private float price;

    public float getPrice() {
        return price;
    }
}
