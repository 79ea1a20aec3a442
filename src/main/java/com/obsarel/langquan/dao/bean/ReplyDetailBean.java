/*
 * Mutable version of a reply for the comment list. It has the same eight fields as ReplyBean, each
 * with a setter, so a reply can be filled in field by field on the device. Because the types are
 * boxed, id, user_id and createtime stay null until they are set.
 */
package com.obsarel.langquan.dao.bean;

/**
 * A reply as shown in the comment list; built on the phone from ReplyBean.
 */
public class ReplyDetailBean {
    private Integer id;
    private Integer user_id;
    private String username;
    private String useravatar;
    private String reply_username;
    private String content;
    /**
     * tags has a setter but no getter, so a value set here cannot be read back through this class.
     */
    private String tags;
    /**
     * Seconds since the Unix epoch, as in ReplyBean; multiply by 1000 for millisecond APIs such as
     * java.util.Date.
     */
    private Long createtime;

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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUseravatar() {
        return useravatar;
    }

    public void setUseravatar(String useravatar) {
        this.useravatar = useravatar;
    }

    public String getReply_username() {
        return reply_username;
    }

    public void setReply_username(String reply_username) {
        this.reply_username = reply_username;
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

    public Long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Long createtime) {
        this.createtime = createtime;
    }
}
