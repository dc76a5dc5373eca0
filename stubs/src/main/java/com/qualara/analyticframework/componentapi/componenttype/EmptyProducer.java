// Stand-in for the host's EmptyProducer: a component that ends a flow and hands nothing on.
package com.qualara.analyticframework.componentapi.componenttype;

import com.qualara.analyticframework.api.pull.EmptyChannel;

public interface EmptyProducer {
	EmptyChannel getEmptyChannel();
}
