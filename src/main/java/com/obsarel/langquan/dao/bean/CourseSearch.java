/*
 * Read-only search hit holding the course id, title, summary and three category ids.
 */
package com.obsarel.langquan.dao.bean;

/**
 * Course found by api/course/search.
 */
public class CourseSearch {
    private int id;
    private String title;
    private String summary;
    /**
     * The category ids are strings, while id is an int.
     */
    private String grade_category_id;
    private String subject_category_id;
    private String class_category_id;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getGrade_category_id() {
        return grade_category_id;
    }

    public String getSubject_category_id() {
        return subject_category_id;
    }

    public String getClass_category_id() {
        return class_category_id;
    }
}
