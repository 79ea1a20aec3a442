/*
 * Formats durations as clock text and handles a few date-text conversions. getMinAndSec and
 * convertSecondsToHMS turn a length of time into colon-separated, zero-padded fields. getUTCTime
 * shifts the current local time to UTC. getTime2 and dealDateFormat parse date text with
 * SimpleDateFormat. The methods are static, share no state and can be called in any order.
 */
package com.obsarel.langquan.support.util;

import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {
    /**
     * Chooses one of four branches by size, largest unit first: at least a day, at least an hour,
     * at least a minute, or less. Each branch splits the value into day, hour, minute, second and
     * millisecond parts by subtracting the larger parts and dividing. Only the hour, minute and
     * second strings reach the result.
     */
    public static String getMinAndSec(long ms) {

        final long milliseconds = ms;

        // The thresholds such as 1000 * 60 * 60 * 24 = 86,400,000 are int products that still fit
        // in an int. The day * ... products are long because day is long.
        if (milliseconds >= 1000 * 60 * 60 * 24) {
            final long day = milliseconds / (1000 * 24 * 60 * 60); /*单位天*/
            // Whole days are taken off before the hour is computed, so hour stays in 0..23 here.
            // Example: 90,061,000 ms gives day 1, hour 1, minute 1, second 1, and the method
            // returns 01:01:01.
            final long hour = (milliseconds -
                    (day * 24 * 60 * 60 * 1000)
            ) / (60 * 60 * 1000);

            final long minute = (milliseconds -
                    (day * 24 * 60 * 60 * 1000) -
                    (hour * 60 * 60 * 1000)
            ) / (60 * 1000);
            final long second = (milliseconds -
                    (day * 24 * 60 * 60 * 1000) -
                    (hour * 60 * 60 * 1000) -
                    (minute * 60 * 1000)
            ) / (1000);
            final long millisec = (milliseconds -
                    (day * 24 * 60 * 60 * 1000) -
                    (hour * 60 * 60 * 1000) -
                    (minute * 60 * 1000) -
                    (second * 1000)
            );
            String dayStr, hourStr, minuteStr, secondStr, millisecStr;
            if (day < 10) {
                dayStr = day + "";
            } else if (day == 10) {
                dayStr = "10";
            } else {
                dayStr = "" + day;
            }

            // Values below 10 get a leading zero, so each field is at least two digits wide.
            if (hour < 10) {
                hourStr = ("0" + hour);
            } else {
                hourStr = ("" + hour);
            }
            if (minute < 10) {
                minuteStr = ("0" + minute);
            } else {
                minuteStr = ("" + minute);
            }

            if (second < 10) {
                secondStr = ("0" + second);
            } else {
                secondStr = ("" + second);
            }

            if (millisec < 10) {
                millisecStr = ("0" + millisec);
            } else {
                millisecStr = ("" + millisec);
            }

            if (millisec < 100) {
                millisecStr = "0" + millisecStr;
            } else if (millisec == 100) {
                millisecStr = "100";
            } else {
                millisecStr = "" + millisecStr;
            }
            // Every input in this branch is at least a day, which is also at least an hour, so
            // this test takes the hour:minute:second form.
            if (milliseconds >= 60 * 60 * 1000) {
                return hourStr + ":" + minuteStr + ":" + secondStr;
            } else {
                return minuteStr + ":" + secondStr;
            }
        } else if (milliseconds >= 1000 * 60 * 60) {
            final long day = milliseconds / (1000 * 24 * 60 * 60); /*单位天*/
            final long hour = (milliseconds -
                    (day * 24 * 60 * 60 * 1000)
            ) / (60 * 60 * 1000);

            final long minute = (milliseconds -
                    (day * 24 * 60 * 60 * 1000) -
                    (hour * 60 * 60 * 1000)
            ) / (60 * 1000);
            final long second = (milliseconds -
                    (day * 24 * 60 * 60 * 1000) -
                    (hour * 60 * 60 * 1000) -
                    (minute * 60 * 1000)
            ) / (1000);
            final long millisec = (milliseconds -
                    (day * 24 * 60 * 60 * 1000) -
                    (hour * 60 * 60 * 1000) -
                    (minute * 60 * 1000) -
                    (second * 1000)
            );
            String dayStr, hourStr, minuteStr, secondStr, millisecStr;
            if (day < 10) {
                dayStr = day + "";
            } else if (day == 10) {
                dayStr = "10";
            } else {
                dayStr = "" + day;
            }

            if (hour < 10) {
                hourStr = ("0" + hour);
            } else {
                hourStr = ("" + hour);
            }
            if (minute < 10) {
                minuteStr = ("0" + minute);
            } else {
                minuteStr = ("" + minute);
            }

            if (second < 10) {
                secondStr = ("0" + second);
            } else {
                secondStr = ("" + second);
            }

            if (millisec < 10) {
                millisecStr = ("0" + millisec);
            } else {
                millisecStr = ("" + millisec);
            }

            if (millisec < 100) {
                millisecStr = "0" + millisecStr;
            } else if (millisec == 100) {
                millisecStr = "100";
            } else {
                millisecStr = "" + millisecStr;
            }
            return hourStr + ":" + minuteStr + ":" + secondStr;
        } else if (milliseconds >= 1000 * 60) {
            final long day = milliseconds / (1000 * 24 * 60 * 60); /*单位天*/
            final long hour = (milliseconds -
                    (day * 24 * 60 * 60 * 1000)
            ) / (60 * 60 * 1000);

            final long minute = (milliseconds -
                    (day * 24 * 60 * 60 * 1000) -
                    (hour * 60 * 60 * 1000)
            ) / (60 * 1000);
            final long second = (milliseconds -
                    (day * 24 * 60 * 60 * 1000) -
                    (hour * 60 * 60 * 1000) -
                    (minute * 60 * 1000)
            ) / (1000);
            final long millisec = (milliseconds -
                    (day * 24 * 60 * 60 * 1000) -
                    (hour * 60 * 60 * 1000) -
                    (minute * 60 * 1000) -
                    (second * 1000)
            );
            String dayStr, hourStr, minuteStr, secondStr, millisecStr;
            if (day < 10) {
                dayStr = day + "";
            } else if (day == 10) {
                dayStr = "10";
            } else {
                dayStr = "" + day;
            }

            if (hour < 10) {
                hourStr = ("0" + hour);
            } else {
                hourStr = ("" + hour);
            }
            if (minute < 10) {
                minuteStr = ("0" + minute);
            } else {
                minuteStr = ("" + minute);
            }

            if (second < 10) {
                secondStr = ("0" + second);
            } else {
                secondStr = ("" + second);
            }

            if (millisec < 10) {
                millisecStr = ("0" + millisec);
            } else {
                millisecStr = ("" + millisec);
            }

            if (millisec < 100) {
                millisecStr = "0" + millisecStr;
            } else if (millisec == 100) {
                millisecStr = "100";
            } else {
                millisecStr = "" + millisecStr;
            }
            return minuteStr + ":" + secondStr;

        } else {
            // Inputs below a minute land here, and so do negative inputs. For 5,000 ms the result
            // is 00:05. For -5,000 ms, second is -5 and gets the "0" prefix, giving 00:0-5.
            final long day = milliseconds / (1000 * 24 * 60 * 60); /*单位天*/
            final long hour = (milliseconds -
                    (day * 24 * 60 * 60 * 1000)
            ) / (60 * 60 * 1000);

            final long minute = (milliseconds -
                    (day * 24 * 60 * 60 * 1000) -
                    (hour * 60 * 60 * 1000)
            ) / (60 * 1000);
            final long second = (milliseconds -
                    (day * 24 * 60 * 60 * 1000) -
                    (hour * 60 * 60 * 1000) -
                    (minute * 60 * 1000)
            ) / 1000;
            final long millisec = (milliseconds -
                    (day * 24 * 60 * 60 * 1000) -
                    (hour * 60 * 60 * 1000) -
                    (minute * 60 * 1000) -
                    (second * 1000)
            );
            String dayStr, hourStr, minuteStr, secondStr, millisecStr;
            if (day < 10) {
                dayStr = day + "";
            } else if (day == 10) {
                dayStr = "10";
            } else {
                dayStr = ("" + day);
            }

            if (hour < 10) {
                hourStr = ("0" + hour);
            } else {
                hourStr = ("" + hour);
            }
            if (minute < 10) {
                minuteStr = ("0" + minute);
            } else {
                minuteStr = ("" + minute);
            }

            if (second < 10) {
                secondStr = ("0" + second);
            } else {
                secondStr = ("" + second);
            }

            if (millisec < 10) {
                millisecStr = ("0" + millisec);
            } else {
                millisecStr = ("" + millisec);
            }

            if (millisec < 100) {
                millisecStr = "0" + millisecStr;
            } else if (millisec == 100) {
                millisecStr = "100";
            } else {
                millisecStr = "" + millisecStr;
            }
            return minuteStr + ":" + secondStr;
        }
    }


    /**
     * Calendar.getInstance uses the device's default time zone; the locale argument affects only
     * calendar conventions. Subtracting the zone offset and the DST offset moves the wall-clock
     * fields to UTC, so the literal Z suffix matches. Example: 08:00 at UTC+8 has 28,800,000 ms
     * subtracted and prints as 00:00.
     */
    public static CharSequence getUTCTime() {
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
        int dstOffset = cal.get(Calendar.DST_OFFSET);
        cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
        String fmt = "yyyy'-'MM'-'dd'T'HH':'mm':'ss'Z'";
        return DateFormat.format(fmt, cal);
    }


    /**
     * Parses a fixed GMT timestamp and prints the resulting Date, which Date.toString shows in the
     * default zone. Day and month names are matched against the default locale, and a
     * ParseException is only printed.
     */
    public static void getTime2() {
        SimpleDateFormat sdf = new SimpleDateFormat(
                "EEE, dd MMM yyyy HH:mm:ss z");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date;
        try {
            date = sdf.parse("Mon, 03 Jun 2013 07:01:29 GMT");
            System.out.println(date.toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts text like 2020-01-02T03:04:05 to 2020-01-02 03:04:05; trailing fractions or a zone
     * suffix in the input are ignored by the first pattern. Text that does not parse gives null.
     */
    public static String dealDateFormat(String oldDate) {
        SimpleDateFormat df2 = null;
        Date date = null;
        SimpleDateFormat df;
        try {
            df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            date = df.parse(oldDate);
            // Renders the parsed Date with toString and reads it back with a UK-locale pattern.
            // The English day and month names in toString then parse whatever the default locale
            // is.
            date = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.UK).parse(date.toString());
            df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        // df2 is set whenever this line is reached, because every ParseException returns early.
        // The output uses the default time zone, the same zone the input was parsed in, so the
        // clock fields are unchanged.
        return df2.format(date);
    }

    /**
     * Hours are not wrapped at 24. Example: 3725 gives 01:02:05, and 360000 gives 100:00:00.
     */
    public static String convertSecondsToHMS(int totalSeconds) {
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int remainingSeconds = totalSeconds % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, remainingSeconds);
    }

}
