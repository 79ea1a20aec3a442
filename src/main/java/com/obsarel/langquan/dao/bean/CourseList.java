/*
 * Holds the live lessons of one category as a list of DataBean rows. Most DataBean fields are
 * read-only. type, date and week also have setters, so a caller can mark a row as a date header
 * and fill in its date and week.
 */
package com.obsarel.langquan.dao.bean;

import java.util.List;

/**
 * Reply of api/live/getList: the live lessons of one category.
 */
public class CourseList {
    /**
     * The list is null unless the reply supplies it.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * A live lesson. status: "1" live now, "2" not started, other = replay.
     * type is set on the phone only: 1 marks a date header row.
     */
    public static class DataBean {
        /**
         * Defaults to 0, so every parsed lesson is an ordinary row until a caller sets 1.
         */
        private int type;
        private String date;
        private String week;
        private String title;
        private String start_time;
        private String end_time;
        private String teacher_name;
        private String teacher_avatar;
        private String live_category_name;
        /**
         * A string code, so it is compared as text; status_text carries the server's own wording
         * alongside it.
         */
        private String status;
        private String status_text;
        /**
         * Two video addresses are kept, and nothing in this class chooses between them.
         */
        private String pull_url;
        private String live_file_url;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getDate() {
            return date;
        }

        /**
         * The date and week setters let a header row carry the day it introduces.
         */
        public void setDate(String date) {
            this.date = date;
        }

        public String getWeek() {
            return week;
        }

        public void setWeek(String week) {
            this.week = week;
        }

        public String getTitle() {
            return title;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getTeacher_name() {
            return teacher_name;
        }

        public String getTeacher_avatar() {
            return teacher_avatar;
        }

        public String getLive_category_name() {
            return live_category_name;
        }

        public String getStatus() {
            return status;
        }

        public String getStatus_text() {
            return status_text;
        }

        public String getPull_url() {
            return pull_url;
        }

        public String getLive_file_url() {
            return live_file_url;
        }
    }
}
