// Stand-in for the server's map-service reader: reads the features of an ESRI map-service layer.
package com.qualara.ae.esri.parser;

import com.qualara.ae.iodatadef.parser.DataModelProvider;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

public class EsriDataParser implements Parser, DataModelProvider {

	@Override
	public void init(InputStream in, Properties config) {
		throw new UnsupportedOperationException("not yet provided by this host");
	}

	@Override
	public Iterator<Record> iterator() {
		throw new UnsupportedOperationException("not yet provided by this host");
	}

	@Override
	public float getProgress() {
		throw new UnsupportedOperationException("not yet provided by this host");
	}

	@Override
	public String getName() {
		throw new UnsupportedOperationException("not yet provided by this host");
	}

	@Override
	public Properties getMetaData() {
		throw new UnsupportedOperationException("not yet provided by this host");
	}

	@Override
	public DataModel getDataModel() {
		throw new UnsupportedOperationException("not yet provided by this host");
	}
}
