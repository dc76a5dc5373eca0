// Stand-in for the host's ListVal: a list value, whose elements are of subType and, at the bottom, of primitiveType.
package com.qualara.datarecord;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ListVal extends DataVal implements Iterable<DataVal> {
	private final DataType subType;
	private final DataType primitiveType;
	private final List<DataVal> elements;

	public ListVal(DataType subType, DataType primitiveType, List<DataVal> elements) {
		this(subType, primitiveType, elements, false);
	}

	private ListVal(DataType subType, DataType primitiveType, List<DataVal> elements, boolean isNull) {
		super(isNull);
		this.subType = subType;
		this.primitiveType = primitiveType;
		this.elements = elements;
	}

	public static ListVal makeNull() {
		return new ListVal(null, null, Collections.<DataVal>emptyList(), true);
	}

	public DataVal getElement(int index) {
		return elements.get(index);
	}

	public DataType getSubDataType() {
		return subType;
	}

	public DataType getPrimitiveType() {
		return primitiveType;
	}

	@Override
	public Iterator<DataVal> iterator() {
		return elements.iterator();
	}

	@Override
	public DataType getDataType() {
		return DataType.LIST;
	}
}
