package com.obsarel.langquan.dao.bean;

import java.util.List;

/**
 * Order of addons/unishop/order/getOrders: the footer fields of OrderBottomBean (so the order
 * itself is the footer row of the order list) plus its product rows.
 */
public class OrderInfo extends OrderBottomBean {
    /**
     * Product rows of this order; null if the reply has no products key.
     */
    private List<ProductBean> products;

    public List<ProductBean> getProducts() {
        return products;
    }
}
