// Stand-in for the host's LocMsgId: identifies a message by code and the bundle holding its text.
package com.qualara.utilities.i18n;

public interface LocMsgId {
	String getCode();

	String getSubCode();

	String getBundleName();
}
