package com.obsarel.langquan.dao.bean;

/**
 * Class group of api/course/class, with its courses paged in list.
 */
public class Subject {
    private Integer subject_category_id;
    private String name;
    /**
     * Courses sit in list.data, so check both list and its data for null.
     */
    private PageBean<SubjectBean1> list;

    public Integer getSubject_category_id() {
        return subject_category_id;
    }

    public String getName() {
        return name;
    }

    public PageBean<SubjectBean1> getList() {
        return list;
    }
}
