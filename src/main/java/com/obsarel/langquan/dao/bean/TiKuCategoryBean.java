/*
 * One question-bank category, with a numeric id and a display name; an unset id reads as 0.
 */
package com.obsarel.langquan.dao.bean;

/**
 * Question-bank category of api/common/categorylist.
 */
public class TiKuCategoryBean {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
