/*
 * One product line inside an order: its id, title, image, unit price as text and the quantity
 * ordered, all read-only.
 */
package com.obsarel.langquan.dao.bean;

/**
 * Product row of an order in the order list.
 */
public class ProductBean {
    private int id;
    private String title;
    private String image;
    private String price;
    private int number;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public int getNumber() {
        return number;
    }
}
