package com.obsarel.langquan.dao.bean;

/**
 * Share picture info of api/user/getpic; handed to the video player, which offers the picture
 * (SharePicActivity's "share_pic").
 */
public class ShareInfo {
    /**
     * The picture address handed on to the player.
     */
    private String share_pic;

    public String getShare_pic() {
        return share_pic;
    }
}
