/*
 * Wraps the download-history reply; the records sit in the data list.
 */
package com.obsarel.langquan.dao.bean;

import java.util.List;

/**
 * Reply of api/user/mydownlog.
 */
public class TikuRecordInfo {
    private List<TiKuRecordBean> data;

    public List<TiKuRecordBean> getData() {
        return data;
    }
}
