/*
 * Read-only grade: a numeric id and a display name.
 */
package com.obsarel.langquan.dao.bean;

/**
 * Grade of api/category/getGrade.
 */
public class GradeInfo {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
