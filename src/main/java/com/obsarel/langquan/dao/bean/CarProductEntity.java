package com.obsarel.langquan.dao.bean;

/**
 * Cart line of addons/unishop/cart/index. Buy-now screens also build one by hand and pass the list
 * as JSON to the order screen. choose: 1 = selected, 0 = not.
 */
public class CarProductEntity {
    /**
     * No setter, so a hand-built buy-now line keeps cart_id 0.
     */
    private int cart_id;
    private String product_id;
    private String title;
    private String image;
    /**
     * Float, so a price such as 19.9 is held only approximately.
     */
    private float sales_price;
    private int number;
    /**
     * Stored as an int: 1 for selected and 0 for not, not a boolean.
     */
    private int choose;

    public int getCart_id() {
        return cart_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public float getSales_price() {
        return sales_price;
    }

    public void setSales_price(float sales_price) {
        this.sales_price = sales_price;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getChoose() {
        return choose;
    }

    public void setChoose(int choose) {
        this.choose = choose;
    }
}
