// Stand-in for the host's EmptyChannel: the work of a component that produces no records.
package com.qualara.analyticframework.api.pull;

import com.qualara.utilities.control.Progressable;

public interface EmptyChannel {
	void compute();

	Progressable getProgressable();
}
