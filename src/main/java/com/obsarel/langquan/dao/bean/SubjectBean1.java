/*
 * One course in a class group, tagged with the grade, subject and class category ids it belongs
 * to. The id is a primitive int, so an unset id reads as 0, while an unset category id reads as
 * null.
 */
package com.obsarel.langquan.dao.bean;

/**
 * Course inside a Subject class group.
 */
public class SubjectBean1 {
    private int id;
    private String title;
    private String summary;
    private Integer grade_category_id;
    private Integer subject_category_id;
    private Integer class_category_id;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public Integer getGrade_category_id() {
        return grade_category_id;
    }

    public Integer getSubject_category_id() {
        return subject_category_id;
    }

    public Integer getClass_category_id() {
        return class_category_id;
    }
}
