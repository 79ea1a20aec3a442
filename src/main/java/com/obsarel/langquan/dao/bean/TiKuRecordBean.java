/*
 * One entry in the download history: the kejian_id of the downloaded file, the ptitle and title as
 * in TiKuBean, and the download time as text.
 */
package com.obsarel.langquan.dao.bean;

/**
 * Download record (item of TikuRecordInfo).
 */
public class TiKuRecordBean {
    private Integer kejian_id;
    private String ptitle;
    private String title;
    private String downtime;

    public Integer getKejian_id() {
        return kejian_id;
    }

    public String getPtitle() {
        return ptitle;
    }

    public String getTitle() {
        return title;
    }

    public String getDowntime() {
        return downtime;
    }
}
