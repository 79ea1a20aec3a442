package com.obsarel.langquan.dao.bean;

/**
 * EventBus event asking the order list pages to reload, e.g. ("refreshMyOrder", "0").
 */
public class RefreshEvent {
    private String msg;
    /**
     * A String such as "0", not an int; compare it with equals.
     */
    private String position;

    public RefreshEvent(String msg, String position) {
        this.msg = msg;
        this.position = position;
    }

    public String getMsg() {
        return msg;
    }

    public String getPosition() {
        return position;
    }
}
