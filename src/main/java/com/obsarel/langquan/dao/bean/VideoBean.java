package com.obsarel.langquan.dao.bean;

import java.io.Serializable;

/**
 * Splash video from api/index/getkaipingvideo; passed between screens as the "videoBean" extra.
 */
public class VideoBean implements Serializable {
    /**
     * Needed for the "videoBean" extra; any added field must stay Serializable.
     */
    private static final long serialVersionUID = 1L;

    private String video_file;

    public String getVideo_file() {
        return video_file;
    }
}
