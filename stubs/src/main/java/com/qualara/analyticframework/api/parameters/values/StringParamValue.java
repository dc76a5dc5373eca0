// Stand-in for the host's StringParamValue: a text parameter value.
package com.qualara.analyticframework.api.parameters.values;

import com.qualara.analyticframework.api.parameters.ParamValue;

public class StringParamValue implements ParamValue {
	private final String value;

	public StringParamValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
