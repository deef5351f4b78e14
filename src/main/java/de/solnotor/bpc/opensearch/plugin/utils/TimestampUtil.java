package de.solnotor.bpc.opensearch.plugin.utils;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * Helper methods for timestamps, which are kept as UTC {@link Instant}s and rendered as ISO-8601 text.
 */
public class TimestampUtil {

    private TimestampUtil() {
    }

    public static Instant nowInUtc() {
        return Instant.now();
    }

    /**
     * Formats the given instant as ISO-8601 text, e.g. <code>2026-08-01T12:30:00.123Z</code>.
     *
     * @param instant The instant to format.
     * @return Returns the formatted instant or <code>NULL</code> if the instant is <code>NULL</code>.
     */
    public static String formatAsIsoInstantString(Instant instant) {
        return instant != null ? DateTimeFormatter.ISO_INSTANT.format(instant) : null;
    }

    /**
     * Converts the given instant to the local date time in the system's time zone.
     *
     * @param instant The instant to convert.
     * @return Returns the local date time or <code>NULL</code> if the instant is <code>NULL</code>.
     */
    public static LocalDateTime asLocalDateTime(Instant instant) {
        return instant != null ? LocalDateTime.ofInstant(instant, ZoneId.systemDefault()) : null;
    }
}
