// Stand-in for the host's message service: takes the messages a component sends to its user.
package com.qualara.analyticframework.componentapi;

import com.qualara.analyticframework.api.Message;

public interface MessageService {
	void sendMessage(Message message);
}
