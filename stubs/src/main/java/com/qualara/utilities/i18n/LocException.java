// Stand-in for the host's LocException: an unchecked exception carrying a localized message.
package com.qualara.utilities.i18n;

public class LocException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final LocMsg locMsg;

	public LocException(LocMsg locMsg) {
		this(locMsg, null);
	}

	public LocException(LocMsg locMsg, Throwable cause) {
		super(locMsg.getMessage(), cause);
		this.locMsg = locMsg;
	}

	public LocMsg getLocMsg() {
		return locMsg;
	}
}
