/*
 * Turns a message timestamp into a chat label by comparing it with the current clock. Whole
 * elapsed days select a case, and inside the first two cases day-of-month comparisons split today
 * from yesterday. Times are shown as 24-hour hour:minute.
 */
package com.albevel.doctor.util;

import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Locale;

/**
 * 按照对应需求的时间格式化工具类
 */
public final class TimeFormatUtil {


    private static final String[] WEEKDAYS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
    /**
     * 按照对应的需求显示聊天时间
     * 1：今天，不显示日期，只显示时间
     * 2：昨天，显示为昨天加时间
     * 3：昨天以前到一周之内，显示为星期几加时间
     * 4：更早的消息，显示为日期加时间
     *
     * @param epochMillis  毫秒数
     * @return 格式化的时间字符串
     */
    public static CharSequence formatMessageTime(long epochMillis) {
        final CharSequence dateTimeString;

        final Calendar current = Calendar.getInstance();
        final Calendar messageDate = Calendar.getInstance();
        messageDate.setTimeInMillis(epochMillis);

        // Counts whole 24-hour periods since the message, truncated, so 30 hours ago gives 1. A
        // future time within a day also gives 0; one further ahead gives a negative value, which
        // reaches the default full-date format.
        final long dayDiff = (current.getTimeInMillis() - epochMillis) / DateUtils.DAY_IN_MILLIS;
        switch ((int) dayDiff) {
            case 0: // 1天内的
                // Within 24 hours, the message is yesterday only if its day of month differs; for
                // example, 23:00 seen at 01:00 the next day.
                int diff = Math.abs(messageDate.get(Calendar.DAY_OF_MONTH) - current.get(Calendar.DAY_OF_MONTH));
                if (diff > 0) {
                    // 对于相隔一天的，显示为昨天+时间
                    dateTimeString = String.format("昨天 %tH:%<tM", messageDate);
                } else {
                    dateTimeString = String.format("%tH:%<tM", messageDate);
                }
                break;
            case 1: // 2天内的
                int diff1 = Math.abs(messageDate.get(Calendar.DAY_OF_MONTH) - current.get(Calendar.DAY_OF_MONTH));
                // With 24 to 48 hours elapsed, a day-of-month gap under 2 still shows as
                // yesterday. Otherwise there is no break, and the case falls through to the
                // weekday format.
                if (diff1 < 2) {
                    // 日期相隔不足两天的，显示为昨天+时间
                    dateTimeString = String.format("昨天 %tH:%<tM", messageDate);
                    break;
                }
            case 2: // 3天内的
            case 3: // 4天内的
            case 4: // 5天内的
            case 5: // 6天内的
            case 6: // 7天内的
            case 7: // 8天内的
                // %tA prints the full weekday name in the default locale.
                dateTimeString = String.format("%tA %<tH:%<tM", epochMillis);
                break;
            default:
                // Reached when eight or more whole days have passed, or for negative differences.
                dateTimeString = String.format(Locale.CHINA, "%tY年%<tm月%<td日 %<tH:%<tM", epochMillis);
                break;
        }
        return dateTimeString;
    }
}
