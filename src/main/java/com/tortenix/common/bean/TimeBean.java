/*
 * Mutable date-time parts, zero until set. DateUtil subtracts one from month, so pass 1 to 12.
 */
package com.tortenix.common.bean;

/**
 * 日期时间，月份从1开始
 */
public class TimeBean {

    public int year, month, day, hour, minute, second;

    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public void setTime(int hour, int minute, int second) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }
}
