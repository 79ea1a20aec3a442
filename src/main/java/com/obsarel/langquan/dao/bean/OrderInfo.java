package com.obsarel.langquan.dao.bean;

/**
 * Order of addons/unishop/order/getOrders.
 */
public class OrderInfo {
}
