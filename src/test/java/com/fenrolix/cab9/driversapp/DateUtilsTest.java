/*
 * Checks DateUtils' calendar arithmetic against a chosen "today": the Monday-to-Sunday dashboard
 * week and its previous and next steps, the history month lists, the seven bidding days, and the
 * accounts years and months. Each test first calls today. It then reads DateUtils' output through
 * week, days or month, which flatten a range into one string so that a single assertEquals
 * compares it whole. The getPrevDates and getNextDates checks depend on call order, because each
 * step is expected to move from the week the call before it left.
 */
package com.fenrolix.cab9.driversapp;

import android.os.SystemClock;

import com.fenrolix.cab9.driversapp.models.EarningMonthModel;
import com.fenrolix.cab9.driversapp.utils.DateUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.robolectric.annotation.Config;
import org.threeten.bp.LocalDate;

import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

/**
 * The date rules of the dashboard week, the history month strip, the bidding days and the accounts year and months.
 * ThreeTen is instrumented here, so its clock reads Robolectric's, which a test can set (forward only) to a chosen day.
 */
@Config(instrumentedPackages = "org.threeten.bp")
public class DateUtilsTest extends TestSupport {

    /**
     * today builds noon UTC, and the test reads the date back with LocalDate.now(). Running in UTC
     * keeps that instant on the same calendar day, which it would not be in zones far enough from
     * UTC.
     */
    @Rule
    public final TestRule utc = ViewFinder.zone("UTC");

    /** Makes the given day (noon UTC) today. */
    private static void today(String day) {
        // For "2025-01-29" this sets the clock to 2025-01-29T12:00Z in epoch millis. The
        // assertTrue fails when the call returns false, so within one test each day passed to
        // today must come later than the one before.
        assertTrue(SystemClock.setCurrentTimeMillis(java.time.LocalDate.parse(day).atTime(12, 0).toInstant(ZoneOffset.UTC).toEpochMilli()));
        // Shows that ThreeTen's clock now reads the shifted Robolectric time. Without this, a
        // wrong day would only surface later as a confusing range mismatch.
        assertEquals(day, LocalDate.now().toString());
    }

    /**
     * Also checks that the driver id reaches the query unchanged. It returns "from - to", for
     * example "2025-01-27 - 2025-02-02".
     */
    private static String week(Map<String, String> query) {
        assertEquals("d-1", query.get("driverId"));
        return query.get("from") + " - " + query.get("to");
    }

    private static String days(List<LocalDate> dates) {
        StringBuilder s = new StringBuilder();
        // Month and day are not zero-padded, and a comma goes only between entries, so 29 January
        // and 1 February give "1/29,2/1".
        for (LocalDate d : dates) s.append(s.length() == 0 ? "" : ",").append(d.getMonthValue()).append('/').append(d.getDayOfMonth());
        return s.toString();
    }

    @Test
    public void dashboardWeekRunsMondayToSundayAndMovesAWeekEitherWay() {
        // 29 January 2025 is a Wednesday, so its week runs from Monday the 27th to Sunday 2
        // February.
        today("2025-01-29");
        assertEquals("a week across two months", "2025-01-27 - 2025-02-02", week(DateUtils.onCreateDateParams("d-1")));
        // Previous from the week of the 27th gives 20–26. The next call returns to 27 January
        // rather than to the week after today, so the position is kept between calls.
        assertEquals("2025-01-20 - 2025-01-26", week(DateUtils.getPrevDates("d-1")));
        assertEquals("2025-01-27 - 2025-02-02", week(DateUtils.getNextDates("d-1")));
        assertEquals("2025-02-03 - 2025-02-09", week(DateUtils.getNextDates("d-1")));
        // A Sunday closes its own week, reaching back six days to Monday 24 February. A Monday
        // starts a new one.
        today("2025-03-02");
        assertEquals("on a Sunday", "2025-02-24 - 2025-03-02", week(DateUtils.onCreateDateParams("d-1")));
        today("2025-03-03");
        assertEquals("on a Monday", "2025-03-03 - 2025-03-09", week(DateUtils.onCreateDateParams("d-1")));
        // Given the same date for both ends, the query covers one day.
        assertEquals("a history day", "2025-03-03 - 2025-03-03", week(DateUtils.buildQueryParameters(LocalDate.now(), LocalDate.now(), "d-1")));
    }

    @Test
    public void historyMonthsAndBiddingDays() {
        today("2024-01-15");
        // The argument counts months back from today's month, so 1 in January 2024 gives December
        // 2023, ending on the 31st.
        ArrayList<LocalDate> december = DateUtils.historyDateSource(1);
        assertEquals("last month is in last year", LocalDate.of(2023, 12, 31), december.get(december.size() - 1));
        today("2024-03-10");
        // Entries start at the 1st, so index 28 is the 29th, which exists only in a leap February.
        assertEquals("a leap February", LocalDate.of(2024, 2, 29), DateUtils.historyDateSource(1).get(28));
        today("2025-01-29");
        // The list starts at today and holds seven consecutive days. From 29 January, three
        // entries finish the 31-day month before February begins.
        assertEquals("today and six days on, into the next month", "1/29,1/30,1/31,2/1,2/2,2/3,2/4", days(DateUtils.biddingNextSevenDays()));
        today("2025-01-30");
        assertEquals("1/30,1/31,2/1,2/2,2/3,2/4,2/5", days(DateUtils.biddingNextSevenDays()));
        today("2025-03-12");
        // For the current month, 0, the list runs from the 1st through today inclusive: 12 entries
        // on 12 March, not the whole month.
        assertEquals("3/1,3/2,3/3,3/4,3/5,3/6,3/7,3/8,3/9,3/10,3/11,3/12", days(DateUtils.historyDateSource(0)));
        ArrayList<LocalDate> february = DateUtils.historyDateSource(1);
        // A past month holds all its days: 28 for February 2025, which is not a leap year.
        assertEquals(28, february.size());
        assertEquals(LocalDate.of(2025, 2, 1), february.get(0));
        assertEquals(LocalDate.of(2025, 2, 28), february.get(27));
        ArrayList<LocalDate> january = DateUtils.historyDateSource(2);
        assertEquals(LocalDate.of(2025, 1, 31), january.get(january.size() - 1));
        assertEquals(31, january.size());
        assertEquals("3/12,3/13,3/14,3/15,3/16,3/17,3/18", days(DateUtils.biddingNextSevenDays()));
        today("2025-04-28");
        assertEquals("from the end of a 30-day month", "4/28,4/29,4/30,5/1,5/2,5/3,5/4", days(DateUtils.biddingNextSevenDays()));
        // The size follows the first date's day of month, 29 and then 30, with the same second
        // date in both calls.
        assertEquals("up to a leap February's 29th", 29, DateUtils.historyDateSourceMod("2024-02-29", "2024-02-10").size());
        assertEquals("up to the 30th", 30, DateUtils.historyDateSourceMod("2024-04-30", "2024-02-10").size());
    }

    @Test
    public void accountsOfferThisYearAndLastWithTheirMonthsNewestFirst() {
        today("2025-05-14");
        // Year choices are this year and last, newest first.
        assertArrayEquals(new Integer[]{2025, 2024}, DateUtils.getYearForAccounts());
        List<EarningMonthModel> thisYear = DateUtils.getMonthForEarnings("2025");
        // The current year lists January through the current month (May gives 5), with the newest
        // at index 0.
        assertEquals("up to this month", 5, thisYear.size());
        // Each month spans its 1st at 00:00:00.000Z to its last day at 23:59:59.000Z.
        assertEquals("MAY 2025-05-01T00:00:00.000Z 2025-05-31T23:59:59.000Z", month(thisYear.get(0)));
        assertEquals("JANUARY 2025-01-01T00:00:00.000Z 2025-01-31T23:59:59.000Z", month(thisYear.get(4)));
        List<EarningMonthModel> lastYear = DateUtils.getMonthForEarnings("2024");
        // A past year lists all 12 months from December down. Index 8 is April (12 − 8 = 4), and
        // index 10 is February, ending on the 29th in 2024.
        assertEquals(12, lastYear.size());
        assertEquals("DECEMBER 2024-12-01T00:00:00.000Z 2024-12-31T23:59:59.000Z", month(lastYear.get(0)));
        assertEquals("APRIL 2024-04-01T00:00:00.000Z 2024-04-30T23:59:59.000Z", month(lastYear.get(8)));
        assertEquals("FEBRUARY 2024-02-01T00:00:00.000Z 2024-02-29T23:59:59.000Z", month(lastYear.get(10)));
    }

    /**
     * Flattens a model to "NAME from to" for a one-line comparison.
     */
    private static String month(EarningMonthModel m) {
        return m.getMonthName() + " " + m.getFromDate() + " " + m.getToDate();
    }
}
