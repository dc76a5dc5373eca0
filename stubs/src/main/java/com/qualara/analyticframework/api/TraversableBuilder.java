// Stand-in for the host's TraversableBuilder: makes a Traversable on request.
package com.qualara.analyticframework.api;

public interface TraversableBuilder<T> {
	Traversable<T> build();
}
