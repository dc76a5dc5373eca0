// Stand-in for the host's ComponentException: the failure a component reports to the host.
package com.qualara.analyticframework.api.exceptions;

import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;

public class ComponentException extends LocException {
	private static final long serialVersionUID = 1L;

	public ComponentException(LocMsg msg) {
		super(msg);
	}

	public ComponentException(LocMsg msg, Throwable cause) {
		super(msg, cause);
	}
}
