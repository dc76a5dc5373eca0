// Stand-in for the host's Progressable: anything that reports its progress.
package com.qualara.utilities.control;

public interface Progressable {
	/** @return the share of the work done, 0 to 1 */
	float getProgress();
}
