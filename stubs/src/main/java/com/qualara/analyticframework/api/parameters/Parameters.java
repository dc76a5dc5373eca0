// Stand-in for the host's Parameters: the parameters of a component, in order.
package com.qualara.analyticframework.api.parameters;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class Parameters implements Iterable<Parameter> {
	private final List<Parameter> params;

	public Parameters(Parameter... params) {
		this(Arrays.asList(params));
	}

	public Parameters(List<Parameter> params) {
		this.params = params;
	}

	/** @return the parameter named {@code name}, or null */
	public Parameter getParameter(String name) {
		for (Parameter p : params) {
			if (p.getName().equals(name)) {
				return p;
			}
		}
		return null;
	}

	/** @return the value of the parameter {@code name} as a {@code type}, or null */
	public <T> T getValueOf(String name, Class<T> type) {
		Parameter p = getParameter(name);
		return p == null ? null : p.getValueAs(type);
	}

	@Override
	public Iterator<Parameter> iterator() {
		return params.iterator();
	}

	@Override
	public String toString() {
		return params.toString();
	}
}
