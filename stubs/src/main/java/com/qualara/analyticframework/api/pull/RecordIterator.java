// Stand-in for the host's RecordIterator: the records of a channel, pulled one by one.
package com.qualara.analyticframework.api.pull;

import com.qualara.datarecord.Record;

public interface RecordIterator {
	boolean hasNext();

	Record next();

	float getProgress();
}
