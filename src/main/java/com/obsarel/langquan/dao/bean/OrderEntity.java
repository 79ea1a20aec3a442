package com.obsarel.langquan.dao.bean;

/**
 * Reply of addons/unishop/order/submit.
 */
public class OrderEntity {
}
