// Stand-in for the host's IntParamValue: an integer parameter value.
package com.qualara.analyticframework.api.parameters.values;

import com.qualara.analyticframework.api.parameters.ParamValue;

public class IntParamValue implements ParamValue {
	private final Long value;

	public IntParamValue(Long value) {
		this.value = value;
	}

	public Long getValue() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
