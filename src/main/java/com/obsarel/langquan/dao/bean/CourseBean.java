/*
 * Read-only grade group: an id, a display name and its subjects, with getters only and no setters.
 */
package com.obsarel.langquan.dao.bean;

import java.util.List;

/**
 * Grade group of api/course/index with its subjects.
 */
public class CourseBean {
    /**
     * Integer, so an absent id reads as null rather than 0.
     */
    private Integer subject_category_id;
    private String name;
    private List<SubjectBean> list;

    public Integer getSubject_category_id() {
        return subject_category_id;
    }

    public String getName() {
        return name;
    }

    public List<SubjectBean> getList() {
        return list;
    }
}
