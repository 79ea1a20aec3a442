/*
 * Built on the device to head one section of a grid: a name plus the subject and class category
 * ids for that section. subject_category_id can be set but has no getter, so only the class id and
 * the name can be read back.
 */
package com.obsarel.langquan.dao.bean;

/**
 * Section title of the subject and question-bank grids; built on the phone.
 */
public class SubjectBean2 {
    private Integer subject_category_id;
    private Integer class_category_id;
    private String name;

    public void setSubject_category_id(Integer subject_category_id) {
        this.subject_category_id = subject_category_id;
    }

    public Integer getClass_category_id() {
        return class_category_id;
    }

    public void setClass_category_id(Integer class_category_id) {
        this.class_category_id = class_category_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
