// Stand-in for the host's MsgType: the kind of a message a component sends.
package com.qualara.analyticframework.api;

public enum MsgType {
	WARN
}
