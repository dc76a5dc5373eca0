// Stand-in for the host's Parameter: a named parameter value.
package com.qualara.analyticframework.api.parameters;

public class Parameter {
	private final String name;
	private final ParamValue value;

	public Parameter(String name, ParamValue value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public ParamValue getValue() {
		return value;
	}

	/** @return the value as a {@code type}, or null when it is none */
	public <T> T getValueAs(Class<T> type) {
		return type.isInstance(value) ? type.cast(value) : null;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
