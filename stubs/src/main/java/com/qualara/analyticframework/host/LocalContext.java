// Stand-in for the host's ComponentContext: what the local host gives each component of a flow.
package com.qualara.analyticframework.host;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.analyticframework.api.container.ContainerService;
import com.qualara.analyticframework.componentapi.ComponentContext;
import com.qualara.analyticframework.componentapi.ContextProperties;
import com.qualara.analyticframework.componentapi.MessageService;

import java.io.PrintStream;
import java.nio.file.Paths;
import java.util.Map;

public class LocalContext implements ComponentContext {
	private final String componentId;
	private final Map<String, Object> properties;
	private final PrintStream err;

	public LocalContext(String componentId, FileSystemProvider fileSystem, PrintStream err) {
		this.componentId = componentId;
		this.properties = Map.<String, Object>of(FileSystemProvider.class.getName(), fileSystem);
		this.err = err;
	}

	@Override
	public ContextProperties getProperties() {
		return new ContextProperties() {
			@Override
			public <T> T getAs(String key, Class<T> type) {
				Object value = properties.get(key);
				return type.isInstance(value) ? type.cast(value) : null;
			}
		};
	}

	/** @return {@code path} made absolute against the working directory */
	@Override
	public String resolvePath(String path) {
		return Paths.get(path).toAbsolutePath().normalize().toString();
	}

	/** @return a service printing each message as {@code TYPE CODE text} to the error stream */
	@Override
	public MessageService getMessageService() {
		return message -> err.println(message.getMsgType() + " " + message.getLocMsg().getId().getCode() + " " + message.getLocMsg().getText());
	}

	@Override
	public ContainerService getContainerService() {
		return new LocalContainerService();
	}

	@Override
	public String toString() {
		return "component " + componentId;
	}
}
