// Stand-in for the server's RecordConverter: types parsed records by the canonical data model.
package com.qualara.ae.recordconverter;

import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;

import java.util.Properties;

public class RecordConverter {

	public RecordConverter(DataModel canonical, DataModel parserModel, Properties config) {
		throw new UnsupportedOperationException("not yet provided by this host");
	}

	public long getTotalReadErrors() {
		throw new UnsupportedOperationException("not yet provided by this host");
	}

	public Record process(Record raw) {
		throw new UnsupportedOperationException("not yet provided by this host");
	}
}
