package com.obsarel.langquan.dao.bean;

/**
 * Reply of api/user/register and api/user/login. The session token sits in userinfo.
 */
public class PwdLoginData {
    /**
     * Null if the reply carries no userinfo; check before reading the token.
     */
    private Userinfo userinfo;

    public Userinfo getUserinfo() {
        return userinfo;
    }

    /**
     * The logged-in account. grade_category_id and city stay null until the profile is completed.
     */
    public static class Userinfo {
        private String token;
        /**
         * Integer, not int, so an unfinished profile reads as null rather than 0.
         */
        private Integer grade_category_id;
        private String city;

        public String getToken() {
            return token;
        }

        public Integer getGrade_category_id() {
            return grade_category_id;
        }

        public String getCity() {
            return city;
        }
    }
}
