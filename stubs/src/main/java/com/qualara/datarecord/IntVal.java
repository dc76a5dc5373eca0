// Stand-in for the host's IntVal: a INT value.
package com.qualara.datarecord;

public class IntVal extends DataVal {
	private final long val;

	public IntVal(long val) {
		this(val, false);
	}

	private IntVal(long val, boolean isNull) {
		super(isNull);
		this.val = val;
	}

	public static IntVal makeNull() {
		return new IntVal(0, true);
	}

	public long getVal() {
		return val;
	}

	@Override
	public DataType getDataType() {
		return DataType.INT;
	}
}
