// Stand-in for the host's RecordChannel: a named stream of records with their data model.
package com.qualara.analyticframework.api.pull;

import com.qualara.datamodel.DataModel;

public interface RecordChannel {
	String getName();

	RecordIterator getRecordIterator();

	DataModel getDataModel();
}
