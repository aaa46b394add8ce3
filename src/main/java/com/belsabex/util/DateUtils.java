/*
 * Date helpers for the screens: a shared day-heading format for fixtures, an age calculator for a
 * picked birth date, and a countdown formatter that splits milliseconds into days and clock
 * fields.
 */
package com.belsabex.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DateUtils {

    /**
     * Heading of a day in the fixtures list, e.g. "Saturday 14 March".
     */
    public static final SimpleDateFormat GAME_DAY_DATE_FORMAT = new SimpleDateFormat("EEEE d MMMM", Locale.getDefault());

    /**
     * Age in whole years today of someone born on the given date; month is 0-based, as a
     * DatePicker gives it.
     */
    public static int getAge(int day, int month, int year) {
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - year;
        // The year difference is one too high until this year's birthday has passed; on 10 May
        // 2024 a birth on 17 May (month 4) 1990 gives 34, less one, so 33.
        if (today.get(Calendar.MONTH) < month
                || (today.get(Calendar.MONTH) == month && today.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return age;
    }

    /**
     * A countdown such as "2d 03:15:09" for the given milliseconds.
     */
    public static String duration(long millis) {
        long days = TimeUnit.MILLISECONDS.toDays(millis);
        // Each field keeps the remainder after the next larger unit: 184,509,000 ms is 2 days, 51
        // hours mod 24 = 3, 3075 minutes mod 60 = 15 and 9 seconds, so "2d 03:15:09".
        long hours = TimeUnit.MILLISECONDS.toHours(millis) % 24;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        return String.format(Locale.getDefault(), "%dd %02d:%02d:%02d", days, hours, minutes, seconds);
    }
}
