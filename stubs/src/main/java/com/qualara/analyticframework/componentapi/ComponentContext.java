// Stand-in for the host's ComponentContext: what the host gives a running component.
package com.qualara.analyticframework.componentapi;

import com.qualara.analyticframework.api.container.ContainerService;

public interface ComponentContext {
	ContextProperties getProperties();

	/** @return {@code path} made absolute for the host */
	String resolvePath(String path);

	MessageService getMessageService();

	ContainerService getContainerService();
}
