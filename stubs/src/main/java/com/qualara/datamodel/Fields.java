// Stand-in for the host's Fields: the ordered fields of a data model.
package com.qualara.datamodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Fields implements Iterable<Field> {
	private final List<Field> fields;

	private Fields(List<Field> fields) {
		this.fields = Collections.unmodifiableList(fields);
	}

	public int getNumberOfFields() {
		return fields.size();
	}

	public Field getField(int index) {
		return fields.get(index);
	}

	@Override
	public Iterator<Field> iterator() {
		return fields.iterator();
	}

	public static class Builder {
		private final List<Field> fields = new ArrayList<Field>();

		public Builder addField(Field field) {
			fields.add(field);
			return this;
		}

		public Fields build() {
			return new Fields(new ArrayList<Field>(fields));
		}
	}
}
