/*
 * Carries the signed parameters that start a WeChat Pay request, each read back through its own
 * getter.
 */
package com.obsarel.langquan.dao.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of addons/unishop/pay/unify: the WeChat Pay request parameters, one for each PayReq field.
 */
public class WxPayEntity {
    private String appid;
    private String partnerid;
    private String prepayid;
    /**
     * The JSON key is package, which is a Java keyword, so Gson maps it onto packageValue through
     * this annotation. Without the annotation the field would stay null.
     */
    @SerializedName("package")
    private String packageValue;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
