// Stand-in for the host's StructParamValue: named parameters grouped as one value.
package com.qualara.analyticframework.api.parameters.values;

import com.qualara.analyticframework.api.parameters.ParamValue;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;

import java.util.List;
import java.util.Properties;

public class StructParamValue implements ParamValue {
	private final Parameters entries;

	public StructParamValue(List<Parameter> entries) {
		this.entries = new Parameters(entries);
	}

	/** @return the entry named {@code name}, or null */
	public Parameter get(String name) {
		return entries.getParameter(name);
	}

	/** @return the entries as text properties */
	public Properties getRawValue() {
		Properties props = new Properties();
		for (Parameter p : entries) {
			props.setProperty(p.getName(), String.valueOf(p.getValue()));
		}
		return props;
	}

	@Override
	public String toString() {
		return entries.toString();
	}
}
