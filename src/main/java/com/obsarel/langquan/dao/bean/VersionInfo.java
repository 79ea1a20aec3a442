package com.obsarel.langquan.dao.bean;

/**
 * Reply of api/index/checkUpgrade.
 */
public class VersionInfo {
}
