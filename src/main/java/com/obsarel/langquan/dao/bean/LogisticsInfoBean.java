/*
 * Holds the parsed reply of the express-tracking lookup. It has an outer status code and message,
 * then a ResultDTO with the carrier, tracking number, overall status text and a list of ListDTO
 * steps. There are only getters, so values are set only by whatever writes the fields directly.
 */
package com.obsarel.langquan.dao.bean;

import java.util.List;

/**
 * Reply of the express-tracking service (exp/index). resultcode "200" is success; otherwise
 * reason says why.
 */
public class LogisticsInfoBean {
    private String resultcode;
    private String reason;
    private ResultDTO result;

    public String getResultcode() {
        return resultcode;
    }

    public String getReason() {
        return reason;
    }

    public ResultDTO getResult() {
        return result;
    }

    public static class ResultDTO {
        private String company;
        private String no;
        private String status_detail;
        /**
         * Tracking steps stay in the order the service sends them; nothing here sorts them.
         */
        private List<ListDTO> list;

        public String getCompany() {
            return company;
        }

        public String getNo() {
            return no;
        }

        public String getStatus_detail() {
            return status_detail;
        }

        public List<ListDTO> getList() {
            return list;
        }

        /**
         * One tracking step.
         */
        public static class ListDTO {
            private String datetime;
            private String remark;

            public String getDatetime() {
                return datetime;
            }

            public String getRemark() {
                return remark;
            }
        }
    }
}
