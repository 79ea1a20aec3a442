/*
 * One product in a store listing, with id and price held as strings. It has the same first four
 * fields as ProductDetailEntity, without the image list.
 */
package com.obsarel.langquan.dao.bean;

/**
 * Product of the store lists (index, lists, search, recommend).
 */
public class ProductEntity {
    private String product_id;
    private String title;
    private String image;
    private String sales_price;

    public String getProduct_id() {
        return product_id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getSales_price() {
        return sales_price;
    }
}
