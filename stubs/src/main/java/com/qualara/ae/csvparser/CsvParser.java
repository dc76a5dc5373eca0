// Stand-in for the server's delimited-text parser: one StringVal per value, one STRING field per column.
package com.qualara.ae.csvparser;

import com.qualara.ae.iodatadef.parser.DataModelProvider;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Fields;
import com.qualara.datamodel.Storage;
import com.qualara.datamodel.Structure;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.StringVal;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Properties;

/**
 * Config keys: {@code delimiter} (default {@code ,}), {@code header} (default {@code true}: the first line names the
 * fields, else they are field1, field2, ...), {@code encoding} (default UTF-8). Values may be double-quoted, with
 * {@code ""} for a quote; an empty value is null. startRecord and maxRecordsCount are left to the caller.
 */
public class CsvParser implements Parser, DataModelProvider {
	private String text;
	private int pos;
	private char delimiter;
	private List<String> names;
	private List<String> firstRow;

	@Override
	public void init(InputStream in, Properties config) {
		try {
			text = new String(in.readAllBytes(), Charset.forName(config.getProperty("encoding", "UTF-8")));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		pos = 0;
		delimiter = config.getProperty("delimiter", ",").charAt(0);
		boolean header = Boolean.parseBoolean(config.getProperty("header", "true"));
		firstRow = readRow();
		names = new ArrayList<String>();
		int columns = firstRow == null ? 0 : firstRow.size();
		for (int i = 0; i < columns; i++) {
			names.add(header ? firstRow.get(i) : "field" + (i + 1));
		}
		if (header) {
			firstRow = readRow();
		}
	}

	/** @return the values of the next line, or null at the end */
	private List<String> readRow() {
		if (pos >= text.length()) {
			return null;
		}
		List<String> values = new ArrayList<String>();
		StringBuilder value = new StringBuilder();
		boolean quoted = false;
		while (pos < text.length()) {
			char c = text.charAt(pos++);
			if (quoted) {
				if (c == '"' && pos < text.length() && text.charAt(pos) == '"') {
					value.append('"');
					pos++;
				} else if (c == '"') {
					quoted = false;
				} else {
					value.append(c);
				}
			} else if (c == '"') {
				quoted = true;
			} else if (c == delimiter) {
				values.add(value.toString());
				value.setLength(0);
			} else if (c == '\n') {
				break;
			} else if (c != '\r') {
				value.append(c);
			}
		}
		values.add(value.toString());
		return values;
	}

	@Override
	public Iterator<Record> iterator() {
		return new Iterator<Record>() {
			@Override
			public boolean hasNext() {
				return firstRow != null;
			}

			@Override
			public Record next() {
				if (firstRow == null) {
					throw new NoSuchElementException();
				}
				final List<String> row = firstRow;
				firstRow = readRow();
				return new Record() {
					@Override
					public int getNumFields() {
						return names.size();
					}

					@Override
					public DataVal getField(int i) {
						String v = i < row.size() ? row.get(i) : "";
						return v.isEmpty() ? StringVal.makeNull() : new StringVal(v);
					}
				};
			}
		};
	}

	/** @return the share of the input read */
	@Override
	public float getProgress() {
		return text.isEmpty() ? 1f : (float) pos / text.length();
	}

	@Override
	public String getName() {
		return "csv";
	}

	/** @return null: this parser has no metadata beyond its data model */
	@Override
	public Properties getMetaData() {
		return null;
	}

	/** @return one STRING field per column */
	@Override
	public DataModel getDataModel() {
		Fields.Builder fields = new Fields.Builder();
		for (String name : names) {
			fields.addField(new Field.Builder().setName(name).setStorage(Storage.STRING).setStructure(Structure.PRIMITIVE).build());
		}
		return new DataModel.Builder(new DataModel()).setFields(fields.build()).build();
	}
}
