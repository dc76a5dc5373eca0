// Stand-in for the host's container service: builds containers as zip archives in memory.
package com.qualara.analyticframework.host;

import com.qualara.analyticframework.api.container.ContainerService;
import com.qualara.analyticframework.api.container.MetaData;
import com.qualara.analyticframework.api.container.WritableContainer;

public class LocalContainerService implements ContainerService {

	/** @return an empty zip archive in memory, {@code metaData} kept as its comment */
	@Override
	public WritableContainer buildContainer(String name, MetaData metaData) {
		return new ZipContainer(metaData);
	}
}
