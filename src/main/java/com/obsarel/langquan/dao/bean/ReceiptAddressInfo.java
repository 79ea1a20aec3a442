/*
 * One saved delivery address, whose region is given both as numeric ids and as display names. It
 * is Serializable with a fixed serialVersionUID, so serialized copies read back as long as the
 * field set is unchanged.
 */
package com.obsarel.langquan.dao.bean;

import java.io.Serializable;

/**
 * Delivery address of addons/unishop/address/all. is_default: 1 = default address.
 */
public class ReceiptAddressInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String mobile;
    /**
     * The region ids identify the province, city and area. The name fields repeat them as text for
     * display, and nothing in this class keeps the two in step.
     */
    private int province_id;
    private int city_id;
    private int area_id;
    private String province_name;
    private String city_name;
    private String area_name;
    private String address;
    private int is_default;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public int getProvince_id() {
        return province_id;
    }

    public int getCity_id() {
        return city_id;
    }

    public int getArea_id() {
        return area_id;
    }

    public String getProvince_name() {
        return province_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getArea_name() {
        return area_name;
    }

    public String getAddress() {
        return address;
    }

    public int getIs_default() {
        return is_default;
    }
}
