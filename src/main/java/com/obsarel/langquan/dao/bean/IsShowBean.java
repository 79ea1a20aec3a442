package com.obsarel.langquan.dao.bean;

/**
 * Reply of api/index/showThirdLogin: is_show 1 = show the guide screen, 0 = go straight to the main screen.
 */
public class IsShowBean {
    /**
     * A missing field reads 0, which means going straight to the main screen.
     */
    private int is_show;

    public int getIs_show() {
        return is_show;
    }
}
