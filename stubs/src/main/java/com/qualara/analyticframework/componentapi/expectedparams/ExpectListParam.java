// Stand-in for the host's ExpectListParam: an expected list whose elements take one of the given forms.
package com.qualara.analyticframework.componentapi.expectedparams;

import com.qualara.analyticframework.api.parameters.ParamValue;

import java.util.Arrays;
import java.util.List;

public class ExpectListParam implements ParamValue {
	private final List<ParamValue> elementTypes;

	public ExpectListParam(ParamValue... elementTypes) {
		this.elementTypes = Arrays.asList(elementTypes);
	}

	public List<ParamValue> getElementTypes() {
		return elementTypes;
	}
}
