/*
 * Formats and parses dates with SimpleDateFormat and Calendar in the device's default time zone
 * and locale. All string input goes through one parse helper that tries several patterns. Calendar
 * fields are converted between Calendar's 0-based month and the 1-based months of TimeBean and of
 * the int arrays returned here.
 */
package com.tortenix.common.utils;

import com.tortenix.common.bean.TimeBean;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期均为 yyyy-MM-dd，时间为 yyyy-MM-dd HH:mm:ss；服务器时间中的"T"当作空格
 */
public class DateUtil {

    private static String format(String pattern, Date date) {
        // A new formatter per call means no SimpleDateFormat instance, which is not thread-safe,
        // is shared.
        return new SimpleDateFormat(pattern).format(date);
    }

    private static Date parse(String time) {
        time = time.replace('T', ' ');
        // Patterns go longest first because parsing with a ParsePosition reads only a prefix:
        // "yyyy-MM-dd" alone would accept "2016-03-05 09:30:00" and drop the time. A failed parse
        // returns null instead of throwing, so the next pattern gets a turn, and null comes back
        // if none matches.
        for (String p : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            Date d = new SimpleDateFormat(p).parse(time, new ParsePosition(0));
            if (d != null) {
                return d;
            }
        }
        return null;
    }

    private static String day(Calendar cal) {
        return format("yyyy-MM-dd", cal.getTime());
    }

    public static String getDateJustDate() {
        return day(Calendar.getInstance());
    }

    public static String getDateTommorrow() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return day(cal);
    }

    //本周一
    public static String getWeekFirstDay() {
        Calendar cal = Calendar.getInstance();
        // (DAY_OF_WEEK + 5) % 7 counts days since Monday: Monday (2) gives 0, Wednesday (4) gives
        // 2 and Sunday (1) gives 6, so weeks run Monday to Sunday.
        cal.add(Calendar.DAY_OF_MONTH, -((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        return day(cal);
    }

    //本周日
    public static String getWeekLastDay() {
        Calendar cal = Calendar.getInstance();
        // Days left until Sunday: Wednesday gives 6 - 2 = 4, and Sunday gives 0.
        cal.add(Calendar.DAY_OF_MONTH, 6 - (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7);
        return day(cal);
    }

    //用于文件名，如 20160305093000
    public static String getDateJonit() {
        return format("yyyyMMddHHmmss", new Date());
    }

    //"2016-03-05T09:30:00" -> "03-05"
    public static String convertMonthDay(String time) {
        return format("MM-dd", parse(time));
    }

    public static String convertCalendar(Calendar cal) {
        return format("yyyy-MM-dd HH:mm", cal.getTime());
    }

    //"2016-03-05T21:30:00" -> "21:30"
    public static String getSimpleTime(String time) {
        return format("HH:mm", parse(time));
    }

    public static String getAmPm(String time) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(parse(time));
        // Noon and later count as 下午, so "2016-03-05T12:00:00" gives 下午.
        return cal.get(Calendar.AM_PM) == Calendar.AM ? "上午" : "下午";
    }

    //"2016-03-05T21:30:00" -> "2016-03-05"
    public static String getSimpleDateComcat(String time) {
        return format("yyyy-MM-dd", parse(time));
    }

    //两个时间相差的毫秒数（绝对值）
    public static long getLongBetween(String time1, String time2) {
        // For example, "2016-03-05 09:00" and "2016-03-05T09:30:00" differ by 1800000.
        return Math.abs(parse(time1).getTime() - parse(time2).getTime());
    }

    private static int[] ymd(Calendar cal) {
        return new int[]{cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)};
    }

    //今天加n天的 {年, 月(1-12), 日}
    public static int[] currentAppendDays(int days) {
        Calendar cal = Calendar.getInstance();
        // Calendar rolls over month and year ends, so 2016-02-28 plus 2 days gives {2016, 3, 1}.
        cal.add(Calendar.DAY_OF_MONTH, days);
        return ymd(cal);
    }

    public static int[] currentAppendMonths(int months) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, months);
        return ymd(cal);
    }

    private static Calendar calendar(TimeBean t) {
        Calendar cal = Calendar.getInstance();
        // Months are converted to Calendar's 0-based form. A TimeBean left at zero gives day 0,
        // which lenient Calendar turns into the previous month's last day.
        cal.set(t.year, t.month - 1, t.day, t.hour, t.minute, t.second);
        return cal;
    }

    public static String comcatTime(TimeBean t) {
        return format("yyyy-MM-dd HH:mm:ss", calendar(t).getTime());
    }

    //提前minutes分钟的时间
    public static String appendMim(TimeBean t, int minutes) {
        Calendar cal = calendar(t);
        // Calendar carries across hour and day bounds: 2016-03-05 00:10:00 minus 15 gives
        // 2016-03-04 23:55:00.
        cal.add(Calendar.MINUTE, -minutes);
        return format("yyyy-MM-dd HH:mm:ss", cal.getTime());
    }

    public static String getYearMonthStr(Calendar cal) {
        return format("yyyy年MM月", cal.getTime());
    }

    //月份从1开始
    public static String getDate(int year, int month, int day) {
        // Zero-pads, so (2016, 3, 5) gives "2016-03-05", the form ExtendedCalendarView matches
        // against.
        return String.format("%04d-%02d-%02d", year, month, day);
    }

    //转换格式，无法解析时原样返回
    public static String parseDate(String time, String inPattern, String outPattern) {
        Date d = new SimpleDateFormat(inPattern).parse(time, new ParsePosition(0));
        return d == null ? time : format(outPattern, d);
    }

    //月份从0开始，只比较日期
    public static boolean isBeforeCurrentDate(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day);
        // Same-width yyyy-MM-dd strings compare in date order, so the time of day is ignored and
        // today returns false.
        return day(cal).compareTo(getDateJustDate()) < 0;
    }
}
