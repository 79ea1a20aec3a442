/*
 * Names one subject by its category id and display name; both are boxed and read as null until
 * set.
 */
package com.obsarel.langquan.dao.bean;

/**
 * Subject inside a CourseBean grade group.
 */
public class SubjectBean {
    private Integer subject_category_id;
    private String name;

    public Integer getSubject_category_id() {
        return subject_category_id;
    }

    public String getName() {
        return name;
    }
}
