// Stand-in for the host's ExpectStructParam: an expected struct with its expected entries.
package com.qualara.analyticframework.componentapi.expectedparams;

import com.qualara.analyticframework.api.parameters.ParamValue;
import com.qualara.analyticframework.api.parameters.Parameter;

import java.util.Arrays;
import java.util.List;

public class ExpectStructParam implements ParamValue {
	private final List<Parameter> fields;

	public ExpectStructParam(Parameter... fields) {
		this.fields = Arrays.asList(fields);
	}

	public List<Parameter> getFields() {
		return fields;
	}
}
