package com.obsarel.langquan.dao.bean;

/**
 * Courseware file of api/user/kejianlist. downfile is the download URL.
 */
public class TiKuBean {
    private Integer id;
    private String ptitle;
    private String title;
    private String downfile;

    public Integer getId() {
        return id;
    }

    public String getPtitle() {
        return ptitle;
    }

    public String getTitle() {
        return title;
    }

    public String getDownfile() {
        return downfile;
    }
}
