/*
 * Profile of the signed-in user from the info call: ids, names, avatar, gender code, school, grade
 * name, and home region as three text parts. It has getters only.
 */
package com.obsarel.langquan.dao.bean;

/**
 * Profile returned by api/user/info. gender: 0 = secret, 1 = male, 2 = female.
 */
public class UserInfo {
    private Integer user_id;
    private String username;
    private String nickname;
    private String avatar;
    /**
     * This is a primitive int, so an absent gender reads as 0, which is the same as the secret
     * value.
     */
    private int gender;
    private String school_name;
    private String grade_category_name;
    private String prov;
    private String city;
    private String area;

    public Integer getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getGender() {
        return gender;
    }

    public String getSchool_name() {
        return school_name;
    }

    public String getGrade_category_name() {
        return grade_category_name;
    }

    public String getProv() {
        return prov;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }
}
