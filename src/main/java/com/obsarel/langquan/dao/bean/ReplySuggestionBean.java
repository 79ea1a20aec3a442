package com.obsarel.langquan.dao.bean;

/**
 * Feedback item of api/user/myjianyi. status 2 = answered. messagefiles are comma-separated URLs.
 */
public class ReplySuggestionBean {
    /**
     * Integer: compare with 2 using equals or after a null check, since unboxing a null status
     * throws.
     */
    private Integer status;
    private String memo;
    private String reply;
    /**
     * Split on commas for the file URLs; may be null or empty.
     */
    private String messagefiles;

    public Integer getStatus() {
        return status;
    }

    public String getMemo() {
        return memo;
    }

    public String getReply() {
        return reply;
    }

    public String getMessagefiles() {
        return messagefiles;
    }
}
