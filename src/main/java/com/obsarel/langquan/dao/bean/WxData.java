package com.obsarel.langquan.dao.bean;

/**
 * Reply of api/user/thirdByWeiXin and api/user/thirdByQQ.
 */
public class WxData {
}
