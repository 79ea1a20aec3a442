package com.obsarel.langquan.dao.bean;

/**
 * Tag of a comment row for long-press handling: tagStr "groupTag" = comment, "childTag" = reply.
 */
public class LongClickBean {
    private int groupPos;
    /**
     * Position of the reply inside its comment; meaningful when tagStr is "childTag".
     */
    private int childPos;
    /**
     * Compared as a plain string, so "groupTag" and "childTag" must match exactly.
     */
    private String tagStr;

    public int getGroupPos() {
        return groupPos;
    }

    public void setGroupPos(int groupPos) {
        this.groupPos = groupPos;
    }

    public int getChildPos() {
        return childPos;
    }

    public void setChildPos(int childPos) {
        this.childPos = childPos;
    }

    public String getTagStr() {
        return tagStr;
    }

    public void setTagStr(String tagStr) {
        this.tagStr = tagStr;
    }
}
