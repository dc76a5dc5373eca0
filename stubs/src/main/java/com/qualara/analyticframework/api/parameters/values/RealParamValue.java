// Stand-in for the host's RealParamValue: a real number parameter value.
package com.qualara.analyticframework.api.parameters.values;

import com.qualara.analyticframework.api.parameters.ParamValue;

public class RealParamValue implements ParamValue {
	private final Double value;

	public RealParamValue(Double value) {
		this.value = value;
	}

	public Double getValue() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
