// Stand-in for the host's ExpectBoolParam: an expected boolean.
package com.qualara.analyticframework.componentapi.expectedparams;

import com.qualara.analyticframework.api.parameters.ParamValue;

public class ExpectBoolParam implements ParamValue {

	public ExpectBoolParam() {
	}

	/** @param defaultValue not kept: the components apply their own defaults */
	public ExpectBoolParam(boolean defaultValue) {
	}
}
