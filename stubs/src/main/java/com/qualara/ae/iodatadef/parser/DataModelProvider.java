// Stand-in for the server's DataModelProvider: a parser that knows the data model of its records.
package com.qualara.ae.iodatadef.parser;

import com.qualara.datamodel.DataModel;

public interface DataModelProvider {
	DataModel getDataModel();
}
