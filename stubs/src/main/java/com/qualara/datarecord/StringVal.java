// Stand-in for the host's StringVal: a STRING value.
package com.qualara.datarecord;

public class StringVal extends DataVal {
	private final String val;

	public StringVal(String val) {
		this(val, false);
	}

	private StringVal(String val, boolean isNull) {
		super(isNull);
		this.val = val;
	}

	public static StringVal makeNull() {
		return new StringVal(null, true);
	}

	public String getVal() {
		return val;
	}

	@Override
	public DataType getDataType() {
		return DataType.STRING;
	}
}
