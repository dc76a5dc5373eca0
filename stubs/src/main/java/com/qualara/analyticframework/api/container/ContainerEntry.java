// Stand-in for the host's ContainerEntry: a named entry of a container with its metadata.
package com.qualara.analyticframework.api.container;

public class ContainerEntry {
	private final String name;
	private final MetaData metaData;

	public ContainerEntry(String name, MetaData metaData) {
		this.name = name;
		this.metaData = metaData;
	}

	public String getName() {
		return name;
	}

	public MetaData getMetaData() {
		return metaData;
	}
}
