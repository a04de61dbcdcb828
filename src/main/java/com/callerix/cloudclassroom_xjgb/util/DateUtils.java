/*
 * Static helpers that list years since 2010 and months up to now, format today's or a shifted
 * date, and turn clock strings into seconds.
 */
package com.callerix.cloudclassroom_xjgb.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    public static String[] getYearsDescending() {
        int youngestYear = 2010;
        Calendar calendar = Calendar.getInstance();
        // Number of years from 2010 to now inclusive; with the current year at 2010 plus 3 it is
        // 4, and the array runs from that year at index 0 down to "2010" at index 3.
        int currentYear = calendar.get(Calendar.YEAR) - youngestYear + 1;
        String[] years = new String[currentYear];
        for (int i = 0; i < currentYear; i++) {
            years[currentYear - 1 - i] = "" + (i + youngestYear);
        }
        return years;
    }
    public static String[] getYearsAscending() {
        int youngestYear = 2010;
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR) - youngestYear + 1;
        // One slot larger: index 0 stays null and indices 1 to count hold the current year down to
        // 2010, since i = 0 writes "2010" at the last index.
        String[] years = new String[currentYear+1];
        for (int i = 0; i < currentYear; i++) {
            years[currentYear  - i] = "" + (i + youngestYear);
        }
        return years;
    }
    public static String[] getMonthsDescending() {
        Calendar calendar = Calendar.getInstance();
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        String[] months = new String[currentMonth];
        for (int i = 0; i < currentMonth; i++) {
            int month = currentMonth - i;
            // Two-digit months from the current one down to "01"; in the third month the result is
            // {"03", "02", "01"}.
            months[i] = month < 10 ? ("0" + month) : String.valueOf(month);
        }
        return months;
    }

    /**
     * @param days
     *            N天后
     * @return
     */
    public static String getDateAfterDays(int days) {
        Calendar now = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd");

        // add rolls over months and years, and a negative days value moves back in time.
        now.add(Calendar.DAY_OF_MONTH, days);
        return simpleDateFormat.format(now.getTime());
    }

    /**
     * @return 今日日期
     */
    public static String getToday() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * @return 当前日期时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getNow() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    public static int parseToSeconds(String time) {

        // Two parts are read as minutes:seconds and any other count as hours:minutes:seconds,
        // after removing spaces; "1:02:03" gives 3723 and "05:30" gives 330. A bad seconds part
        // counts as 0, while a bad hour or minute part, or a string without a colon, throws.
        String[] times = time.split(":");
        int h = 0;
        int m = 0;
        int s = 0;
        if (times.length == 2) {
            m = Integer.valueOf(times[0].replace(" ", ""));
            try {
                s = Integer.valueOf(times[1].replace(" ", ""));
            } catch (Exception throwable) {
            }

        } else {
            h = Integer.valueOf(times[0].replace(" ", ""));
            m = Integer.valueOf(times[1].replace(" ", ""));
            try {
                s = Integer.valueOf(times[2].replace(" ", ""));
            } catch (Exception throwable) {
            }
        }
        return h * 60 * 60 + m * 60 + s;
    }
}
