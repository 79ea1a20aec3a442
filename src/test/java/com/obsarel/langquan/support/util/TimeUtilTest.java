/*
 * Checks TimeUtil's duration texts: minutes and seconds below an hour, with an hour field added
 * above that. It also checks the conversion of server timestamps that have a T separator, and that
 * the UTC stamp has a second-precision form ending in Z.
 */
package com.obsarel.langquan.support.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {

    @Test
    public void durationsByMagnitude() {
        // The input is in milliseconds. 5400 ms is 5.4 s and shows as 00:05, so part seconds are
        // dropped. 65000 ms is 1 min 5 s. 3723000 ms is 1 h 2 min 3 s, which adds the hour field.
        assertEquals("00:05", TimeUtil.getMinAndSec(5400));
        assertEquals("01:05", TimeUtil.getMinAndSec(65000));
        assertEquals("01:02:03", TimeUtil.getMinAndSec(3723000));
        // This method takes seconds: 90061 s is 25 h 1 min 1 s, so the hours do not wrap at a day.
        assertEquals("25:01:01", TimeUtil.convertSecondsToHMS(90061));
    }

    @Test
    public void serverDatesAndUtcStamp() {
        assertEquals("2020-01-02 03:04:05", TimeUtil.dealDateFormat("2020-01-02T03:04:05"));
        // A date already in the space-separated form gives null and is not passed through.
        assertNull(TimeUtil.dealDateFormat("2020-01-02 03:04:05"));
        assertTrue(TimeUtil.getUTCTime().toString().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"));
    }
}
