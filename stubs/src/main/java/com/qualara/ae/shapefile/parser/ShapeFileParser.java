// Stand-in for the server's shapefile reader: reads the features of a shapefile (.shp, .dbf, .prj, .cpg).
package com.qualara.ae.shapefile.parser;

import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;

import java.io.Closeable;
import java.io.InputStream;
import java.util.Properties;

public class ShapeFileParser implements Closeable {

	public void init(InputStream in, Properties config) {
		throw new UnsupportedOperationException("not yet provided by this host");
	}

	public boolean hasNext() {
		throw new UnsupportedOperationException("not yet provided by this host");
	}

	public Record next() {
		throw new UnsupportedOperationException("not yet provided by this host");
	}

	public float getProgress() {
		throw new UnsupportedOperationException("not yet provided by this host");
	}

	public boolean isInvalidWKT() {
		throw new UnsupportedOperationException("not yet provided by this host");
	}

	public DataModel getDataModel() {
		throw new UnsupportedOperationException("not yet provided by this host");
	}

	@Override
	public void close() {
		throw new UnsupportedOperationException("not yet provided by this host");
	}
}
