/*
 * One reply as received inside a comment's reply list: who wrote it, whom it answers, the text,
 * its tags and a Unix creation time. It has getters only; ReplyDetailBean carries the same fields
 * with setters.
 */
package com.obsarel.langquan.dao.bean;

/**
 * Reply to a comment (reply_list of CourseDetail.CommentInfo). createtime is a Unix time.
 */
public class ReplyBean {
    private Integer id;
    private Integer user_id;
    private String username;
    private String useravatar;
    private String reply_username;
    private String content;
    private String tags;
    private Long createtime;

    public Integer getId() {
        return id;
    }

    public Integer getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }

    public String getUseravatar() {
        return useravatar;
    }

    public String getReply_username() {
        return reply_username;
    }

    public String getContent() {
        return content;
    }

    public String getTags() {
        return tags;
    }

    public Long getCreatetime() {
        return createtime;
    }
}
