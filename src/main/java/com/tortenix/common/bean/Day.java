/*
 * Immutable calendar day; ExtendedCalendarView builds it from Calendar.MONTH plus one, so March is
 * 3.
 */
package com.tortenix.common.bean;

/**
 * 日历中的一天，月份从1开始
 */
public class Day {

    private final int year, month, day;

    public Day(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() { return year; }
    public int getMonth() { return month; }
    public int getDay() { return day; }
}
