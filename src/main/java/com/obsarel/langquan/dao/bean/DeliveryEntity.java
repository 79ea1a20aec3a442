package com.obsarel.langquan.dao.bean;

/**
 * Delivery option of addons/unishop/order/getDelivery.
 */
public class DeliveryEntity {
}
