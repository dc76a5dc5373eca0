// Stand-in for the host's Message: what a component sends through the message service.
package com.qualara.analyticframework.api;

import com.qualara.utilities.i18n.LocMsg;

public interface Message {
	MsgType getMsgType();

	LocMsg getLocMsg();
}
