// Stand-in for the host's BoolParamValue: a boolean parameter value.
package com.qualara.analyticframework.api.parameters.values;

import com.qualara.analyticframework.api.parameters.ParamValue;

public class BoolParamValue implements ParamValue {
	private final Boolean value;

	public BoolParamValue(Boolean value) {
		this.value = value;
	}

	public Boolean getValue() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
