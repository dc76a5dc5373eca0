// Stand-in for the host's ExpectStringParam: an expected text.
package com.qualara.analyticframework.componentapi.expectedparams;

import com.qualara.analyticframework.api.parameters.ParamValue;

public class ExpectStringParam implements ParamValue {

	public ExpectStringParam() {
	}

	/** @param defaultValue and {@code allowed} are not kept: the components check their own values */
	public ExpectStringParam(String defaultValue, String[] allowed) {
	}
}
