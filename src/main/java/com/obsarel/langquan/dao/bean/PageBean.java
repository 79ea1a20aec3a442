package com.obsarel.langquan.dao.bean;

import java.util.List;

/**
 * Paged list: only the items in data are read.
 */
public class PageBean<T> {
    /**
     * Null when the reply has no data key; check before iterating.
     */
    private List<T> data;

    public List<T> getData() {
        return data;
    }
}
