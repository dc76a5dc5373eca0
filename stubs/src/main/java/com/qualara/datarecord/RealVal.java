// Stand-in for the host's RealVal: a REAL value.
package com.qualara.datarecord;

public class RealVal extends DataVal {
	private final double val;

	public RealVal(double val) {
		this(val, false);
	}

	private RealVal(double val, boolean isNull) {
		super(isNull);
		this.val = val;
	}

	public static RealVal makeNull() {
		return new RealVal(Double.NaN, true);
	}

	public double getVal() {
		return val;
	}

	@Override
	public DataType getDataType() {
		return DataType.REAL;
	}
}
