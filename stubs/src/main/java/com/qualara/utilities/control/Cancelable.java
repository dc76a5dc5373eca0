// Stand-in for the host's Cancelable: work that can be cancelled.
package com.qualara.utilities.control;

public interface Cancelable {
	void cancel();
}
