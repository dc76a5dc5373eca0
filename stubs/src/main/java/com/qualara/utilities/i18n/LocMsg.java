// Stand-in for the host's LocMsg: a message id with its arguments, localized from the id's bundle.
package com.qualara.utilities.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LocMsg {
	private final LocMsgId id;
	private final Object[] args;

	public LocMsg(LocMsgId id, Object... args) {
		this.id = id;
		this.args = args == null ? new Object[0] : args;
	}

	public LocMsgId getId() {
		return id;
	}

	/** @return the text the bundle the id names holds for its code, the placeholders filled */
	public String getText() {
		String pattern;
		try {
			pattern = ResourceBundle.getBundle(id.getBundleName()).getString(id.getCode());
		} catch (MissingResourceException e) {
			pattern = String.valueOf(id);
		}
		return MessageFormat.format(pattern, args);
	}

	/** @return {@code CODE: text} */
	public String getMessage() {
		return id.getCode() + ": " + getText();
	}

	@Override
	public String toString() {
		return getMessage();
	}
}
