/*
 * Detail-page data for one product. It has the same core fields as a list item, with product id
 * and price kept as strings, plus a list of extra images. Only getters are defined.
 */
package com.obsarel.langquan.dao.bean;

import java.util.List;

/**
 * Reply of addons/unishop/product/detail. images_text are the detail images.
 */
public class ProductDetailEntity {
    private String product_id;
    private String title;
    private String image;
    private String sales_price;
    private List<String> images_text;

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

    public List<String> getImages_text() {
        return images_text;
    }
}
