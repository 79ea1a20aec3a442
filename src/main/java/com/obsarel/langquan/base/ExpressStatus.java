package com.obsarel.langquan.base;

/**
 * Turns the express-tracking service's status_detail code into the text shown on the tracking
 * screen.
 */
public class ExpressStatus {

    private static final String[][] STATUS = {
            {"PENDING", "待查询"},
            {"NO_RECORD", "暂无记录"},
            {"ERROR", "查询异常"},
            {"TAKING", "已揽件"},
            {"IN_TRANSIT", "运输中"},
            {"DELIVERING", "派送中"},
            {"SIGNED", "已签收"},
            {"REJECTED", "拒签"},
            {"PROBLEM", "疑难件"},
            {"INVALID", "无效件"},
            {"TIMEOUT", "超时件"},
            {"FAILED", "派送失败"},
            {"SEND_BACK", "退回"},
    };

    /**
     * Returns the text for a status code (case-insensitive). An empty code gives "暂无物流信息"; an
     * unknown code is returned as it is.
     */
    public static String getMsg(String status) {
        // Covers null and blank codes alike.
        if (status == null || status.trim().isEmpty()) {
            return "暂无物流信息";
        }
        String s = status.trim();
        for (String[] pair : STATUS) {
            // Case-insensitive, so "signed" gives "已签收".
            if (pair[0].equalsIgnoreCase(s)) {
                return pair[1];
            }
        }
        // Unknown codes come back trimmed, so " FOO " gives "FOO".
        return s;
    }
}
