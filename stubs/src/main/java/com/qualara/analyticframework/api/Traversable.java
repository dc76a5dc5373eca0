// Stand-in for the host's Traversable: a one-pass sequence.
package com.qualara.analyticframework.api;

public interface Traversable<T> {
	boolean hasNext();

	T next();
}
