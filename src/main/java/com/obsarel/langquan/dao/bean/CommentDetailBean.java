/*
 * Mutable holder for one comment row: every field is written through a setter, and all except tags
 * and pid can be read back through a getter.
 */
package com.obsarel.langquan.dao.bean;

import java.util.List;

/**
 * A course comment as shown in the comment list; built on the phone from CourseDetail.CommentInfo.
 */
public class CommentDetailBean {
    /**
     * Integer fields stay null until set, so callers unboxing id or user_id must check for null
     * first.
     */
    private Integer id;
    private Integer user_id;
    private String user_name;
    private String avatar;
    private String content;
    /**
     * tags and pid can be written here but this class offers no getter for them.
     */
    private String tags;
    /**
     * The time is kept as text and is never parsed here.
     */
    private String comment_time;
    private String pid;
    /**
     * Null until setReplyList is called; the list is stored as passed, so later changes to that
     * list show through this object.
     */
    private List<ReplyDetailBean> replyList;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getUser_id() {
        return user_id;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getComment_time() {
        return comment_time;
    }

    public void setComment_time(String comment_time) {
        this.comment_time = comment_time;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public List<ReplyDetailBean> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<ReplyDetailBean> replyList) {
        this.replyList = replyList;
    }
}
