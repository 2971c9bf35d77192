/*
 * Reports whether the default time zone is in daylight saving time at this moment, answering false
 * for zones that never use it.
 */
package com.solsabex.dynamo.utils;

import java.util.Date;
import java.util.TimeZone;

public final class DaylightTimeUtils {

    public static boolean isDaylightTimeNow() {
        TimeZone timeZone = TimeZone.getDefault();
        Date date = new Date();

        if (timeZone.useDaylightTime()) {
            return timeZone.inDaylightTime(date);
        } else {
            return false;
        }
    }
}
