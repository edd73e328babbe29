/*
 * parseMillis is the core: it normalises the text and picks an offset parser or a local one.
 * toMillis and formatDateTime wrap it with their own fallbacks. millisToDays converts a span into
 * whole days.
 */
package com.server.auditor.ssh.client.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The server's times ("2026-12-14T05:00:00.123", with or without a zone; UTC when without one, a
 * space in place of the T as the sync stores them) as milliseconds and as text for the user.
 */
public final class DateFormatUtils {

    private DateFormatUtils() {
    }

    /**
     * time must not be null: trim runs first, and only parse errors become ParseException.
     */
    public static long parseMillis(String time) throws ParseException {
        try {
            String iso = time.trim().replace(' ', 'T');
            // A trailing Z or a ±HH:MM offset picks the offset parser; anything else is read as
            // UTC local time. For example, "...T05:00:00+02:00" gives 03:00 UTC and "...T05:00:00"
            // gives 05:00 UTC. An offset written "+0200" matches neither pattern and fails with
            // ParseException.
            return iso.endsWith("Z") || iso.matches(".*[+-]\\d\\d:\\d\\d$")
                    ? Instant.from(DateTimeFormatter.ISO_OFFSET_DATE_TIME.parse(iso)).toEpochMilli()
                    : LocalDateTime.parse(iso).toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (DateTimeParseException e) {
            // The ParseException carries the original text, not the normalised one, at error
            // offset 0.
            throw new ParseException(time, 0);
        }
    }

    // 0 for a time that can't be read.
    public static long toMillis(String time) {
        try {
            return parseMillis(time);
        } catch (ParseException e) {
            // A bad time thus reads as the epoch start and can't be told from a real zero.
            return 0;
        }
    }

    public static long millisToDays(long millis) {
        // Truncates: 129,600,000 ms (a day and a half) gives 1, and any span under a day gives 0.
        return TimeUnit.MILLISECONDS.toDays(millis);
    }

    // In the device's locale and zone; the text as given when it can't be read.
    public static String formatDateTime(String time) {
        try {
            // Shows a MEDIUM date with a SHORT time in the default locale and zone. A new
            // DateFormat is made on each call, so no instance is shared across threads.
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(parseMillis(time)));
        } catch (ParseException e) {
            return time;
        }
    }
}
