/*
 * One user who joined through the current user's invitation: nickname, avatar, and join time as
 * text.
 */
package com.obsarel.langquan.dao.bean;

/**
 * Invited user of api/user/myinvite.
 */
public class ShareRecordBean {
    private String nickname;
    private String avatar;
    private String jointime_text;

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getJointime_text() {
        return jointime_text;
    }
}
