/*
 * Parses and formats job ids and millisecond server stamps, and checks that malformed, impossible
 * or null input gives null rather than an exception. It also checks the day count of a month, the
 * split of seconds into hours, minutes and seconds, Julian day conversion and the length of a
 * timestamp.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;

/** Job ids, server stamps and the day and time arithmetic the jobs and the schedule rest on. */
class DateUtilTest {

    @Test
    void jobIdsAndStampsParseStrictlyOrGiveNull() {
        Date job = DateUtil.parseDate("2024-02-29-23-59-58", "yyyy-MM-dd-HH-mm-ss");
        assertEquals("2024-02-29-23-59-58", DateUtil.format(job, "yyyy-MM-dd-HH-mm-ss"));
        // 23:59:59.999 is 1999 ms after 23:59:58, so the millisecond pattern keeps the
        // milliseconds.
        assertEquals(job.getTime() + 1999L, DateUtil.parseDate("20240229235959999", "yyyyMMddHHmmssSSS").getTime());
        // Not a job id: "Current", a date alone, a day that doesn't exist, trailing text.
        assertNull(DateUtil.parse("Current", "yyyy-MM-dd-HH-mm-ss"));
        assertNull(DateUtil.parse("2024-02-29", "yyyy-MM-dd-HH-mm-ss"));
        // 2023 is no leap year, so a strict parse rejects 29 February instead of rolling it over
        // to 1 March.
        assertNull(DateUtil.parse("2023-02-29-00-00-00", "yyyy-MM-dd-HH-mm-ss"));
        // Trailing text fails as well, so the whole string must match the pattern.
        assertNull(DateUtil.parse("2024-02-29-23-59-58.log", "yyyy-MM-dd-HH-mm-ss"));
        assertNull(DateUtil.parseDate(null, "yyyy-MM-dd-HH-mm-ss"));
    }

    @Test
    void daysOfAMonthSecondsAndJulianDays() {
        assertEquals(29, DateUtil.countNodes(2, 2024));
        // 2100 is divisible by 100 but not by 400, so it is not a leap year.
        assertEquals(28, DateUtil.countNodes(2, 2100));
        assertEquals(31, DateUtil.countNodes(12, 2023));
        // 26 * 3600 + 65 = 93665 s splits into 26 h, 1 min and 5 s, so hours are not wrapped at
        // 24.
        assertArrayEquals(new int[] {26, 1, 5}, DateUtil.splitSeconds(26L * 3600 + 65));
        // Julian day 2440588 is 1970-01-01, the epoch, so the date is 0 ms.
        assertEquals(0L, DateUtil.toDate(2440588L).getTime());
        Calendar utc = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        utc.setTime(DateUtil.toDate(2451545L));
        assertEquals("2000-01-01", String.format("%tF", utc));
        // Only the length is checked, so the result does not depend on the clock or the time zone.
        assertEquals(19, DateUtil.getTimestamp().length());
    }
}
