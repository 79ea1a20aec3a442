package com.obsarel.langquan.dao.bean;

/**
 * Share picture info of api/user/getpic; handed to the video player.
 */
public class ShareInfo {
}
