// Stand-in for the server's RecordConverter: types parsed records by the canonical data model, counting what does not convert.
package com.qualara.ae.recordconverter;

import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Structure;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.IntVal;
import com.qualara.datarecord.RealVal;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.StringVal;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.Properties;

public class RecordConverter {
	private final DataModel canonical;
	private final int[] sources;
	private long totalReadErrors;

	/**
	 * @param canonical the data model to convert to; null passes the records unchanged
	 * @param parserModel the parser's data model: a canonical field takes the parser's field of the same name; with none, the
	 *        field at the same position
	 * @param config the converter configuration; this converter needs none
	 */
	public RecordConverter(DataModel canonical, DataModel parserModel, Properties config) {
		this.canonical = canonical;
		int n = canonical == null ? 0 : canonical.getFields().getNumberOfFields();
		sources = new int[n];
		for (int i = 0; i < n; i++) {
			sources[i] = parserModel == null ? i : -1;
			for (int j = 0; parserModel != null && j < parserModel.getFields().getNumberOfFields(); j++) {
				if (parserModel.getFields().getField(j).getName().equals(canonical.getFields().getField(i).getName())) {
					sources[i] = j;
				}
			}
		}
	}

	/** @return the number of values that did not convert */
	public long getTotalReadErrors() {
		return totalReadErrors;
	}

	public Record process(Record raw) {
		if (canonical == null || raw == null) {
			return raw;
		}
		final DataVal[] values = new DataVal[sources.length];
		for (int i = 0; i < sources.length; i++) {
			DataVal v = sources[i] >= 0 && sources[i] < raw.getNumFields() ? raw.getField(sources[i]) : null;
			values[i] = convert(canonical.getFields().getField(i), v);
		}
		return new Record() {
			@Override
			public int getNumFields() {
				return values.length;
			}

			@Override
			public DataVal getField(int pos) {
				return values[pos];
			}
		};
	}

	/** Converts a value to the field's storage; DATE, TIME and TIMESTAMP become seconds (since 1970-01-01T00:00:00Z, since midnight). */
	private DataVal convert(Field field, DataVal v) {
		if (v == null || v.isNull() || field.getStructure() != Structure.PRIMITIVE) {
			return v;
		}
		String text = v instanceof StringVal ? ((StringVal) v).getVal().trim()
				: v instanceof IntVal ? String.valueOf(((IntVal) v).getVal()) : String.valueOf(((RealVal) v).getVal());
		try {
			switch (field.getStorage()) {
			case INT:
				return new IntVal(Long.parseLong(text));
			case REAL:
				return new RealVal(Double.parseDouble(text));
			case DATE:
				return new RealVal(LocalDate.parse(text).toEpochDay() * 86400d);
			case TIME:
				return new RealVal(LocalTime.parse(text).toNanoOfDay() / 1e9);
			case TIMESTAMP:
				Instant t = text.endsWith("Z") ? Instant.parse(text) : LocalDateTime.parse(text).toInstant(ZoneOffset.UTC);
				return new RealVal(t.getEpochSecond() + t.getNano() / 1e9);
			default:
				return new StringVal(text);
			}
		} catch (NumberFormatException | DateTimeParseException e) {
			totalReadErrors++;
			switch (field.getStorage()) {
			case INT:
				return IntVal.makeNull();
			case STRING:
			case UNKNOWN:
				return StringVal.makeNull();
			default:
				return RealVal.makeNull();
			}
		}
	}
}
