// Stand-in for the host's ExpectIntParam: an expected integer.
package com.qualara.analyticframework.componentapi.expectedparams;

import com.qualara.analyticframework.api.parameters.ParamValue;

public class ExpectIntParam implements ParamValue {

	public ExpectIntParam() {
	}

	/** @param defaultValue not kept: the components apply their own defaults */
	public ExpectIntParam(long defaultValue) {
	}
}
