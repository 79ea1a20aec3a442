/*
 * Groups the parts of a course reply: CourseInfo for the course itself, TeacherInfo for its
 * teacher and a list of RecommendInfo. CommentInfo is a separate nested type carrying comments and
 * their ReplyBean replies. Every type here is filled only through its fields. Setters exist just
 * for CourseInfo.is_writeOff and CommentInfo.reply_list, so those are the only values a caller can
 * change afterwards.
 */
package com.obsarel.langquan.dao.bean;

import java.util.List;

/**
 * Reply of api/course/info: the course, its teacher and recommended courses.
 */
public class CourseDetail {
    private CourseInfo course_info;
    private TeacherInfo teacher_info;
    /**
     * Nothing here initialises the list, so it is null unless the reply supplies it.
     */
    private List<RecommendInfo> recommend_info;

    public CourseInfo getCourse_info() {
        return course_info;
    }

    public TeacherInfo getTeacher_info() {
        return teacher_info;
    }

    public List<RecommendInfo> getRecommend_info() {
        return recommend_info;
    }

    /**
     * A course; also the item of api/course/getRecord (watch records).
     * status: "0" not bought, "2" not logged in. is_writeOff: 0 = code not verified, 1 = verified.
     * kandaoshichang is the watched position in seconds.
     */
    public static class CourseInfo {
        /**
         * The course id is an int, while the three category ids below are strings.
         */
        private int id;
        private String title;
        private String summary;
        private String kecheng_image;
        private String video_file;
        private String course_code;
        private String status;
        /**
         * This is the only CourseInfo field with a setter, so it is the one value a caller can
         * change on a parsed course.
         */
        private int is_writeOff;
        /**
         * Integer, so a missing position reads as null, not 0; a value of 90 means 1 min 30 s.
         */
        private Integer kandaoshichang;
        /**
         * These are the same three category ids as in CourseSearch, kept as strings.
         */
        private String grade_category_id;
        private String subject_category_id;
        private String class_category_id;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            return summary;
        }

        public String getKecheng_image() {
            return kecheng_image;
        }

        public String getVideo_file() {
            return video_file;
        }

        public String getCourse_code() {
            return course_code;
        }

        public String getStatus() {
            return status;
        }

        public int getIs_writeOff() {
            return is_writeOff;
        }

        public void setIs_writeOff(int is_writeOff) {
            this.is_writeOff = is_writeOff;
        }

        public Integer getKandaoshichang() {
            return kandaoshichang;
        }

        public String getGrade_category_id() {
            return grade_category_id;
        }

        public String getSubject_category_id() {
            return subject_category_id;
        }

        public String getClass_category_id() {
            return class_category_id;
        }
    }

    /**
     * The course teacher; also the reply of api/teacher/info.
     */
    public static class TeacherInfo {
        /**
         * The teacher id is a String, unlike the int course id.
         */
        private String id;
        private String name;
        private String teacheravatar;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getTeacheravatar() {
            return teacheravatar;
        }
    }

    /**
     * Recommended course with only id, title and summary, all read-only.
     */
    public static class RecommendInfo {
        private int id;
        private String title;
        private String summary;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            return summary;
        }
    }

    /**
     * Comment of api/course/commentList (paged in PageBean), with its replies.
     */
    public static class CommentInfo {
        private Integer id;
        /**
         * pid is an Integer here, while CommentDetailBean stores pid as a String, so copying it
         * needs a conversion: 12 becomes "12".
         */
        private Integer pid;
        private Integer user_id;
        private String user_name;
        private String avatar;
        private String content;
        private String tags;
        private String comment_time;
        /**
         * The only CommentInfo field with a setter; setReply_list stores the list as passed,
         * without copying.
         */
        private List<ReplyBean> reply_list;

        public Integer getId() {
            return id;
        }

        public Integer getPid() {
            return pid;
        }

        public Integer getUser_id() {
            return user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getContent() {
            return content;
        }

        public String getTags() {
            return tags;
        }

        public String getComment_time() {
            return comment_time;
        }

        public List<ReplyBean> getReply_list() {
            return reply_list;
        }

        public void setReply_list(List<ReplyBean> reply_list) {
            this.reply_list = reply_list;
        }
    }
}
