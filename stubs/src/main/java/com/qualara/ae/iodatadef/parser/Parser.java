// Stand-in for the server's Parser: turns an input stream into records.
package com.qualara.ae.iodatadef.parser;

import com.qualara.datarecord.Record;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

public interface Parser {
	void init(InputStream in, Properties config);

	Iterator<Record> iterator();

	float getProgress();

	String getName();

	Properties getMetaData();
}
