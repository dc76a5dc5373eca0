// Stand-in for the host's container service: builds containers as zip archives.
package com.qualara.analyticframework.host;

import com.qualara.analyticframework.api.container.ContainerService;
import com.qualara.analyticframework.api.container.MetaData;
import com.qualara.analyticframework.api.container.WritableContainer;

public class LocalContainerService implements ContainerService {

	@Override
	public WritableContainer buildContainer(String name, MetaData metaData) {
		throw new UnsupportedOperationException("not yet provided by this host");
	}
}
