// Stand-in for ChatKit com.stfalcon.chatkit.utils.DateFormatter: date comparison.
package com.stfalcon.chatkit.utils;

import java.util.Calendar;
import java.util.Date;

public final class DateFormatter {
    /** True when both dates fall on the same calendar day in the default time zone. */
    public static boolean isSameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null) throw new IllegalArgumentException("Dates must not be null");
        Calendar a = Calendar.getInstance();
        Calendar b = Calendar.getInstance();
        a.setTime(date1);
        b.setTime(date2);
        return a.get(Calendar.ERA) == b.get(Calendar.ERA) && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
