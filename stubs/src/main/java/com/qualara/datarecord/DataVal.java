// Stand-in for the host's DataVal: a value of a record, possibly null.
package com.qualara.datarecord;

public abstract class DataVal {

	public enum DataType {
		INT, REAL, STRING, LIST
	}

	private final boolean isNull;

	protected DataVal(boolean isNull) {
		this.isNull = isNull;
	}

	public boolean isNull() {
		return isNull;
	}

	public abstract DataType getDataType();
}
