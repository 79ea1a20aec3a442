/*
 * Read-only pair of a live-lesson category id and its display name.
 */
package com.obsarel.langquan.dao.bean;

/**
 * Live-lesson category of api/live/getCategory.
 */
public class CourseCategoryEntity {
    /**
     * int, so an absent id reads as 0.
     */
    private int live_category_id;
    private String live_category_name;

    public int getLive_category_id() {
        return live_category_id;
    }

    public String getLive_category_name() {
        return live_category_name;
    }
}
