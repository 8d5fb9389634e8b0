/*
 * Builds date ranges and day lists with ThreeTenBP LocalDate. The week methods share the static
 * monday and sunday fields: onCreateDateParams sets them to the current Monday-to-Sunday week.
 * getPrevDates and getNextDates then move them one week back or forward from where they were left.
 * Each of the three returns its range through buildQueryParameters as a from/to/driverId map. The
 * list methods return consecutive days of one month, and getMonthForEarnings returns one
 * EarningMonthModel per month. Most methods report exceptions through
 * ApplicationClass.handleException and return null instead of throwing.
 */
package com.fenrolix.cab9.driversapp.utils;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.models.EarningMonthModel;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.Month;
import org.threeten.bp.temporal.TemporalAdjusters;

public final class DateUtils {
    public static LocalDate currentDate;
    /**
     * Start of the selected week range. It stays null until onCreateDateParams runs, so calling
     * getPrevDates first throws NullPointerException inside its try and returns null; getNextDates
     * does the same through sunday.
     */
    public static LocalDate monday;
    public static LocalDate sunday;
    public static LocalDate fromDate;
    public static LocalDate toDate;

    public static Map<String,String> onCreateDateParams(String driverId){
        try {
            currentDate = LocalDate.now();
            // previousOrSame and nextOrSame keep today when it already is a Monday or Sunday. On a
            // Wednesday, monday is two days back and sunday four days ahead; on a Sunday, monday
            // is six days back and sunday is today.
            monday = currentDate.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
            sunday = currentDate.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY));
            return buildQueryParameters(monday, sunday, driverId);
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        return null;
    }

    public static Map<String,String> getPrevDates(String driverId){
        try {
            // The day before monday is the previous week's Sunday, so both adjusters resolve
            // within that week: monday moves back seven days and sunday becomes that Sunday.
            LocalDate temporaryDate = monday.minusDays(1);
            monday = temporaryDate.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
            sunday = temporaryDate.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY));
            return buildQueryParameters(monday,sunday,driverId);
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        return null;
    }

    public static Map<String,String> getNextDates(String driverId){
        try {
            // The day after sunday is next week's Monday, so both fields move seven days ahead.
            LocalDate temporaryDate = sunday.plusDays(1);
            monday = temporaryDate.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
            sunday = temporaryDate.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY));
            return buildQueryParameters(monday,sunday,driverId);
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        return null;
    }

    public static Map<String,String> buildQueryParameters(LocalDate from,LocalDate to,String driverId){
        try {
            Map<String,String> dateMap = new HashMap<>();
            // LocalDate.toString gives ISO yyyy-MM-dd strings; driverId is stored as given, null
            // included.
            dateMap.put("from",from.toString());
            dateMap.put("to",to.toString());
            dateMap.put("driverId",driverId);
            return dateMap;
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        return null;
    }

    /**
     * Lists days of the month prevMonth months before today, starting at day 1. For prevMonth 0
     * the list stops at today, giving 15 entries on the 15th. For any other value it covers the
     * whole month, so prevMonth 1 in March gives all 28 or 29 days of February.
     */
    public static ArrayList<LocalDate> historyDateSource(int prevMonth) {
        try {
            ArrayList<LocalDate> dateSource = new ArrayList<>();
            LocalDate currentMonth = LocalDate.now();
            currentMonth = currentMonth.minusMonths(prevMonth);
            int getMonth = Integer.parseInt(currentMonth.toString().substring(5, 7));
            int getYear = currentMonth.getYear();
            int MonthLength = 0;
            if (prevMonth == 0) {
                MonthLength = LocalDate.now().getDayOfMonth();
            } else {
                MonthLength = currentMonth.lengthOfMonth();
            }
            for (int i = 1; i < MonthLength + 1; i++) {
                dateSource.add(LocalDate.of(getYear, getMonth, i));
            }
            return dateSource;
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        return null;
    }

    /* Days of the selected month up to the selected day; the whole current month when none is selected */
    public static ArrayList<LocalDate> historyDateSourceMod(String selectedDate) {
        try {
            // A null selectedDate makes isEmpty throw, and the method returns null.
            ArrayList<LocalDate> dateSource = new ArrayList<>();
            LocalDate localDate = LocalDate.now();
            //---------Check StringDate--------------------//
            if (selectedDate.isEmpty()) {
                // With no selection the current month is listed in full, whatever today's day is.
                // Month.minLength is 28 for February and the normal length for every other month,
                // so the leap-year branch adds a day only in February: 29 entries in a leap year,
                // 28 otherwise.
                int getMonth = Integer.parseInt(localDate.toString().substring(5, 7));
                int getYear = Integer.parseInt(localDate.toString().substring(0, 4));
                int MonthLength = 0;
                MonthLength = Month.of(getMonth).minLength();
                //---------Check LeapYear--------------------//
                boolean isLeapYear = localDate.isLeapYear();
                if (!isLeapYear) {
                    for (int i = 1; i < MonthLength + 1; i++) {
                        dateSource.add(LocalDate.of(getYear, getMonth, i));
                    }
                } else {
                    if (getMonth == 2) {
                        for (int i = 1; i < MonthLength + 2; i++) {
                            dateSource.add(LocalDate.of(getYear, getMonth, i));
                        }
                    } else {
                        for (int i = 1; i < MonthLength + 1; i++) {
                            dateSource.add(LocalDate.of(getYear, getMonth, i));
                        }
                    }
                }
            } else {
                // A non-empty selectedDate must start with yyyy-MM-dd, since year, month and day
                // are read from fixed positions; a day part of 14 lists days 1 to 14 of that
                // month.
                int getDay = Integer.parseInt(selectedDate.substring(8, 10));
                for (int i = 1; i < getDay + 1; i++) {
                    dateSource.add(LocalDate.of(Integer.parseInt(selectedDate.substring(0, 4)), Integer.parseInt(selectedDate.substring(5, 7)), i));
                }
            }

            return dateSource;
        } catch (Exception e) {
            e.printStackTrace();
            ApplicationClass.handleException(e);
        }
        return null;
    }

    /* Like historyDateSourceMod(String); one extra day in February when dateUpTo falls in a leap year */
    public static ArrayList<LocalDate> historyDateSourceMod(String datefrom ,String dateUpTo) {
        try {
            ArrayList<LocalDate> dateSource = new ArrayList<>();
            LocalDate localDate = LocalDate.now();
            //---------Check StringDate--------------------//
            if (datefrom.isEmpty()) {
                int getMonth = Integer.parseInt(localDate.toString().substring(5, 7));
                int getYear = Integer.parseInt(localDate.toString().substring(0, 4));
                int MonthLength = 0;
                MonthLength = Month.of(getMonth).minLength();
                //---------Check LeapYear--------------------//
                boolean isLeapYear = localDate.isLeapYear();
                if (!isLeapYear) {
                    for (int i = 1; i < MonthLength + 1; i++) {
                        dateSource.add(LocalDate.of(getYear, getMonth, i));
                    }
                } else {
                    if (getMonth == 2) {
                        for (int i = 1; i < MonthLength + 2; i++) {
                            dateSource.add(LocalDate.of(getYear, getMonth, i));
                        }
                    } else {
                        for (int i = 1; i < MonthLength + 1; i++) {
                            dateSource.add(LocalDate.of(getYear, getMonth, i));
                        }
                    }
                }
            } else {
                // Only the day comes from datefrom here; dateUpTo's year and month only decide the
                // leap-February case, while the listed dates always use datefrom's year and month.
                int getDay = Integer.parseInt(datefrom.substring(8, 10));
                int getMonth = Integer.parseInt(dateUpTo.substring(5, 7));
                int getYear = Integer.parseInt(dateUpTo.substring(0, 4));

                // Bit-form leap-year test. The year must be divisible by 4 (low two bits zero). It
                // must also be either not divisible by 25, which with the first part means not
                // divisible by 100, or divisible by 16, which with 25 means divisible by 400. 1900
                // is divisible by 4 and 25 but leaves 12 mod 16, so it is not leap; 2000 is leap.
                if (((getYear & 3) == 0) && (getYear % 25 != 0 || (getYear & 15) == 0)) {
                    if (getMonth == 2) {
                        // The upper bound +2 adds one extra day, up to the month's last day. With
                        // a day of 28 in a leap February, days 1 to 29 are listed.
                        int monthEnd = LocalDate.of(Integer.parseInt(datefrom.substring(0, 4)), Integer.parseInt(datefrom.substring(5, 7)), 1).lengthOfMonth();
                        for (int i = 1; i < Math.min(getDay + 2, monthEnd + 1); i++) {
                            dateSource.add(LocalDate.of(Integer.parseInt(datefrom.substring(0, 4)), Integer.parseInt(datefrom.substring(5, 7)), i));
                        }
                    } else {
                        for (int i = 1; i < getDay + 1; i++) {
                            dateSource.add(LocalDate.of(Integer.parseInt(datefrom.substring(0, 4)), Integer.parseInt(datefrom.substring(5, 7)), i));
                        }
                    }
                } else {
                    for (int i = 1; i < getDay + 1; i++) {
                        dateSource.add(LocalDate.of(Integer.parseInt(datefrom.substring(0, 4)), Integer.parseInt(datefrom.substring(5, 7)), i));
                    }
                }
            }

            return dateSource;
        } catch (Exception e) {
            e.printStackTrace();
            ApplicationClass.handleException(e);
        }
        return null;
    }

    /**
     * Lists today and the next six days.
     */
    public static ArrayList<LocalDate> biddingNextSevenDays() {
        ArrayList<LocalDate> dateSource = new ArrayList<>();
        LocalDate currentMonth = LocalDate.now();
        int getday, getMonth, getYear, MonthLength;
        try {
            getMonth = Integer.parseInt(currentMonth.toString().substring(5, 7));
            getYear = Integer.parseInt(currentMonth.toString().substring(0, 4));
            getday = Integer.parseInt(currentMonth.toString().substring(8, 10));
            // The loop runs up to today's day plus six. When that passes the month's end, the
            // valid days are already in the list when LocalDate.of throws on the first invalid
            // day, and the catch then adds the rest. On the 28th of a 31-day month, days 28 to 31
            // are added, day 32 throws, and the catch adds three more.
            MonthLength = currentMonth.getDayOfMonth() + 6;
            for (int i = getday; i <= MonthLength; i++) {
                dateSource.add(LocalDate.of(getYear, getMonth, i));
            }
        } catch (Exception e) {
            // Days past the end of the month continue in the next month
            LocalDate nextMonth = currentMonth.plusMonths(1);
            getMonth = Integer.parseInt(nextMonth.toString().substring(5, 7));
            getYear = Integer.parseInt(nextMonth.toString().substring(0, 4));
            getday = Integer.parseInt(currentMonth.toString().substring(8, 10));
            // The overflow count, 28 + 6 - 31 = 3 in that example; plusMonths(1) also rolls
            // December into January of the next year.
            MonthLength = currentMonth.getDayOfMonth() + 6 - currentMonth.lengthOfMonth();
            for (int i = 1; i <= MonthLength; i++) {
                dateSource.add(LocalDate.of(getYear, getMonth, i));
            }
        }
        return dateSource;
    }

    /**
     * Current year first, then the previous one.
     */
    public static Integer[] getYearForAccounts() {
        try {
            Integer[] getYearList = new Integer[2];
            LocalDate year = LocalDate.now();
            getYearList[0] = year.getYear();
            getYearList[1] = year.minusYears(1).getYear();
            return getYearList;
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        return null;
    }


    /**
     * Lists the months of selectedyear newest first. If selectedyear equals this year as a string,
     * it runs from the current month down to January; otherwise it lists all twelve from December.
     * Each model gets the upper-case month name such as FEBRUARY, the first day at T00:00:00.000Z
     * and the last day at T23:59:59.000Z. A non-numeric selectedyear throws NumberFormatException
     * and the method returns null.
     */
    public static ArrayList<EarningMonthModel> getMonthForEarnings(String selectedyear) {
        try {
            ArrayList<EarningMonthModel> earningMonthModelArrayList = new ArrayList<>();
            LocalDate currentDate = LocalDate.now();
            int dynamicMonth;
            if (String.valueOf(currentDate.getYear()).equals(selectedyear)) {
                dynamicMonth = currentDate.getMonthValue();
            } else {
                dynamicMonth = 12;
            }

            for (int i = dynamicMonth; i > 0; i--) {
                String toDate, fromDate;
                LocalDate monthLocalDate = LocalDate.of(Integer.parseInt(selectedyear), i, 1);
                LocalDate date = LocalDate.of(Integer.parseInt(selectedyear), i, monthLocalDate.lengthOfMonth());
                fromDate = monthLocalDate.toString() + "T00:00:00.000Z";
                toDate = date.toString() + "T23:59:59.000Z";
                String monthName = monthLocalDate.getMonth().toString();
                earningMonthModelArrayList.add(new EarningMonthModel(monthName, fromDate, toDate));
            }

            return earningMonthModelArrayList;
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        return null;
    }

    /**
     * Adds one day to the current moment and compares date with it through
     * DateFormatter.isSameDay.
     */
    public static boolean isTomorrow(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);

        return DateFormatter.isSameDay(date, calendar.getTime());
    }
}
