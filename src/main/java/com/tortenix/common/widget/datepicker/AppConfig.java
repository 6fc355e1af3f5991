package com.tortenix.common.widget.datepicker;

/**
 通用应用配置参数
 */
public class AppConfig {

    /** 调试日志开关 */
    public static final boolean DEBUG_ENABLE = false;

    /** 调试标记 */
    public static final String DEBUG_TAG = "dbgtag";

}
