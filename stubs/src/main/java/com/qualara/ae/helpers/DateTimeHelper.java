// Stand-in for the server's DateTimeHelper: turns date and time values into text.
package com.qualara.ae.helpers;

public class DateTimeHelper {

	public static DateTimeHelper getInstance() {
		throw new UnsupportedOperationException("not yet provided by this host");
	}

	public String cfToDate(double value) {
		throw new UnsupportedOperationException("not yet provided by this host");
	}

	public String cfToTime(double value) {
		throw new UnsupportedOperationException("not yet provided by this host");
	}

	public String cfToTimestamp(double value) {
		throw new UnsupportedOperationException("not yet provided by this host");
	}
}
