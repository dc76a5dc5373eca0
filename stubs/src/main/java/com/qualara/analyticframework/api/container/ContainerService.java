// Stand-in for the host's container service: builds new containers.
package com.qualara.analyticframework.api.container;

public interface ContainerService {
	WritableContainer buildContainer(String name, MetaData metaData);
}
