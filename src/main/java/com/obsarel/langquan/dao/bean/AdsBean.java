package com.obsarel.langquan.dao.bean;

/**
 * Pre-roll ad of api/user/getvideoads. Only an entry with status 1 and a video_file is played.
 */
public class AdsBean {
    private String title;
    private String video_file;
    /**
     * Boxed, so a missing status is null, and unboxing it would throw.
     */
    private Integer status;

    public String getTitle() {
        return title;
    }

    public String getVideo_file() {
        return video_file;
    }

    public Integer getStatus() {
        return status;
    }
}
