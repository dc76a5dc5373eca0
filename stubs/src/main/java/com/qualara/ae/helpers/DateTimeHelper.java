// Stand-in for the server's DateTimeHelper: date and time values (seconds) as ISO-8601 text.
package com.qualara.ae.helpers;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public class DateTimeHelper {
	private static final DateTimeHelper INSTANCE = new DateTimeHelper();

	public static DateTimeHelper getInstance() {
		return INSTANCE;
	}

	/** @return the UTC date of {@code seconds} since 1970-01-01T00:00:00Z, as yyyy-MM-dd */
	public String cfToDate(double seconds) {
		return LocalDate.ofInstant(instant(seconds), ZoneOffset.UTC).toString();
	}

	/** @return {@code seconds} since midnight as HH:mm:ss, with a fraction when there is one */
	public String cfToTime(double seconds) {
		long nanos = Math.floorMod(Math.round(seconds * 1000), 86_400_000L) * 1_000_000L;
		return DateTimeFormatter.ISO_LOCAL_TIME.format(LocalTime.ofNanoOfDay(nanos));
	}

	/** @return {@code seconds} since 1970-01-01T00:00:00Z as an ISO-8601 instant, such as 2020-01-02T03:04:05Z */
	public String cfToTimestamp(double seconds) {
		return instant(seconds).toString();
	}

	/** Rounds to milliseconds, the precision a double of seconds since 1970 holds. */
	private static Instant instant(double seconds) {
		return Instant.ofEpochMilli(Math.round(seconds * 1000));
	}
}
