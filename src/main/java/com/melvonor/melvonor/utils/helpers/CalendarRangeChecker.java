/*
 * isInRange answers true for every input, null arguments included, without reading any of them.
 */
package com.melvonor.melvonor.utils.helpers;

import java.util.Calendar;

public class CalendarRangeChecker {

    public static boolean isInRange(Calendar cal, final Calendar now, final Calendar planningEndDate) {
        return true;
    }
}
