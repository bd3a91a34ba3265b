package io.mpos.core.common.obfuscated;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats dates as "yyyy-MM-dd HH:mm:ss" in UTC and parses three shapes: date-time, date only, and
 * date-time with zone.
 */
public class FlexibleUtcDateFormat extends SimpleDateFormat {

    final SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    final SimpleDateFormat dateTimeZoneFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZZZZZ", Locale.US);

    public FlexibleUtcDateFormat() {
        // The superclass pattern goes unused because format and parse are overridden. UTC is set
        // only on the three inner formats.
        super("yyyy-MM-dd HH:mm:ss");
        TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
        dateOnlyFormat.setTimeZone(utcTimeZone);
        dateTimeFormat.setTimeZone(utcTimeZone);
        dateTimeZoneFormat.setTimeZone(utcTimeZone);
    }

    @Override
    public StringBuffer format(Date date, StringBuffer stringBuffer, FieldPosition fieldPosition) {
        return dateTimeFormat.format(date, stringBuffer, fieldPosition);
    }

    @Override
    public Date parse(String source, ParsePosition pos) {
        // try date time with zone first, because the plain date-time format would also succeed on
        // its prefix and drop the offset
        Date parsed = dateTimeZoneFormat.parse(source, pos);
        if (parsed != null) {
            return parsed;
        }

        // try date time
        parsed = dateTimeFormat.parse(source, pos);
        // Date-time must be tried before date only, because the date-only format would also
        // succeed on the prefix of a date-time string and drop the time.
        if (parsed != null) {
            return parsed;
        }

        // try date only; null when this fails as well
        return dateOnlyFormat.parse(source, pos);
    }
}
