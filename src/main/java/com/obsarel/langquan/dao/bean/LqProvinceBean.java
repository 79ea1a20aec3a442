package com.obsarel.langquan.dao.bean;

import java.io.Serializable;

/**
 * Province, city or area of api/area/getProvList, getCityByProvId and getAreaByCityId.
 */
public class LqProvinceBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The id passed to the next level's lookup: province id for cities, city id for areas.
     */
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
