// Stand-in for the host's ExpectParam: a parameter a descriptor expects, with its expected value and whether it is optional.
package com.qualara.analyticframework.componentapi.expectedparams;

import com.qualara.analyticframework.api.parameters.ParamValue;
import com.qualara.analyticframework.api.parameters.Parameter;

public class ExpectParam extends Parameter {
	private final boolean optional;

	public ExpectParam(String name, ParamValue expected) {
		this(name, expected, false);
	}

	public ExpectParam(String name, ParamValue expected, boolean optional) {
		super(name, expected);
		this.optional = optional;
	}

	public boolean isOptional() {
		return optional;
	}
}
