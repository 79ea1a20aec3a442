package com.obsarel.langquan.base;

/**
 * Reply wrapper of the app's own server: {"code": "1", "msg": "...", "data": ...}.
 * code "1" is success and "401" means the token is missing or expired.
 */
public class BaseResult2<T> {
    /**
     * Kept as text, so "401" and "1" are string compares.
     */
    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    /**
     * A missing code counts as failure, and "1".equals accepts null.
     */
    public boolean isSuccess() {
        return "1".equals(code);
    }

    @Override
    public String toString() {
        return "BaseResult2{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
