// Stand-in for the host's ListParamValue: a list of parameter values.
package com.qualara.analyticframework.api.parameters.values;

import com.qualara.analyticframework.api.parameters.ParamValue;

import java.util.Iterator;
import java.util.List;

public class ListParamValue implements ParamValue, Iterable<ParamValue> {
	private final List<ParamValue> values;

	public ListParamValue(List<ParamValue> values) {
		this.values = values;
	}

	@Override
	public Iterator<ParamValue> iterator() {
		return values.iterator();
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
