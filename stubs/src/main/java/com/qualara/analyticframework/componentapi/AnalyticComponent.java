// Stand-in for the host's AnalyticComponent: the life cycle the host drives a component through.
package com.qualara.analyticframework.componentapi;

import com.qualara.analyticframework.api.TraversableBuilder;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;

public interface AnalyticComponent {
	ComponentDescriptor getDescriptor();

	void init(ComponentContext ctx, Parameters params);

	void setInputContainers(TraversableBuilder<ContainerChannel> containers);

	void setInputData(TraversableBuilder<RecordChannel> in);

	void cancel();

	void release();
}
