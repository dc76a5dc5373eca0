// Stand-in for the host's RecordProducer: a component that hands records on.
package com.qualara.analyticframework.componentapi.componenttype;

import com.qualara.analyticframework.api.Traversable;
import com.qualara.analyticframework.api.pull.RecordChannel;

public interface RecordProducer {
	Traversable<? extends RecordChannel> getRecordChannels();
}
