package com.obsarel.langquan.dao.bean;

/**
 * Row of IndicatorStandardAdapter (which binds no data).
 */
public class IndicatorStandard {
}
