// Stand-in for the host's ContainerChannel: a channel of containers (this host hands on none).
package com.qualara.analyticframework.api.pull;

public interface ContainerChannel {
}
